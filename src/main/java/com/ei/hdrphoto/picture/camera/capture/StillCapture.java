/*
 * Single-shot capture mode. takePicture records rotation and location, clears ready and cropped,
 * then either starts autofocus, whose callback takes the picture, or takes the picture directly.
 * onPictureTaken saves the JPEG and shows a square preview thumbnail. It then restarts the
 * preview, hands the file to CropRotateTask and marks the capture ready for the next shot.
 */
package com.ei.hdrphoto.picture.camera.capture;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Location;

import com.ei.engine.util.ImageUtil;
import com.ei.hdrphoto.picture.camera.CameraActivity;

public final class StillCapture extends CameraCapture
    implements Camera.AutoFocusCallback, Camera.PictureCallback
{

    protected Camera.ShutterCallback shutterCallback;

    public StillCapture(CameraActivity cameraactivity, boolean autoFocus)
    {
        super(cameraactivity,autoFocus);
        shutterCallback = new NoOpShutterCallback(this);
    }

    @Override
    public final void takePicture(Camera camera, int rotation, Location location)
    {
        try{
        // A shot already in progress, or a null camera, makes the call a no-op.
        if (ready && camera != null)
        {
            this.rotation = rotation;
            this.location = location;
            ready = false;
            cropped = false;
            if (isAutoFocus())
            	camera.autoFocus(this);
            else
            	camera.takePicture(shutterCallback, null, this);
        }
        }catch(Exception e){
        	e.printStackTrace();
        	// If starting autofocus or the capture throws, ready is restored so later shots are
        	// not blocked.
        	ready = true;
        }
    }

    @Override
    public final boolean isReady()
    {
        return ready;
    }

    @Override
    public final void reset()
    {
        this.ready = true;
    }

    @Override
    public final void onPictureTaken(byte oryData[], Camera camera)
    {
        String imageFilePath = newImagePath();
        Location saveLocation = location;
        int oldRotation = rotation;
        // false, because CropRotateTask adds the collection entry once the file is cropped.
        saveJpeg(oryData, imageFilePath, false, saveLocation);
        // The rotation read from the saved file, not the one passed to takePicture, drives both
        // the thumbnail and the crop task.
        int oritation = ImageUtil.readImageDegree(imageFilePath);
        //裁剪
        Bitmap createThumbnail = createThumbnail(oryData, thumbWidth, thumbheight,oritation);
        int width = createThumbnail.getWidth();
        int height = createThumbnail.getHeight();
        // Takes the thumbnail's centered square, the same crop CropRotateTask applies to the file,
        // so the preview matches the saved result.
        Bitmap bitmap = Bitmap.createBitmap(createThumbnail,width > height ? (width - height) / 2 : 0,
                width > height ? 0 : (height - width) / 2, width > height ? height : width,
                width > height ? height : width, null, false);
        // The camera preview stops after a picture is taken, so it is restarted here for the next
        // shot.
        camera.startPreview();
        if (activity != null) {
        	activity.refreshUi();
        	activity.showThumbnail(bitmap);
        }
        new CropRotateTask(this,imageFilePath,oritation).execute(new Void[0]);
        // ready is set before the crop task finishes, so a new shot may begin while cropped is
        // still false.
        ready = true;
    }

    @Override
    public final void onAutoFocus(boolean focusResult, Camera camera)
    {
        // The picture is taken whatever the focus result. focusResult true sets autoFocus to
        // false, so later shots skip autofocus, and the activity is told through the override
        // below.
        camera.takePicture(shutterCallback, null, this);
        setAutoFocus(!focusResult);
    }
    
    @Override
    public final void setAutoFocus(boolean autoFocus) {
        super.setAutoFocus(autoFocus);
        if (activity != null) {
        	// Only changes after construction reach the activity; the constructor sets the field
        	// through super without this override.
        	activity.updateAutoFocus(autoFocus);
        }
    }
}
