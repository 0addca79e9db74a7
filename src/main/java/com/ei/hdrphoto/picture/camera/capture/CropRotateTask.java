/*
 * Background step run after a still shot is saved. It loads the file as an engine image and crops
 * the centered square. It rotates the square by the given degrees unless that is a multiple of
 * 360, and writes it back over the same path. Finally it adds the path to the collection with the
 * owner's location and sets CameraCapture.cropped.
 */
package com.ei.hdrphoto.picture.camera.capture;

import android.os.AsyncTask;

import com.ei.engine.util.Utils;
import com.ei.hdrphoto.picture.album.PictureFileHelper;

final class CropRotateTask extends AsyncTask
{
    // Crops the saved image to a centered square, rotates it if needed and adds it to the collection.
    @Override
    protected final Object doInBackground(Object... params)
    {
        int source = Utils.createIplImageByPath(this.imagePath);
        int width = Utils.getIplImageWidth(source);
        int height = Utils.getIplImageHeight(source);
        int size;
        if (width > height)
            size = height;
        else
            size = width;
        // The offset centers the square on the longer side. For 4000x3000, size is 3000, x is
        // (4000-3000)/2 = 500 and y is 0; a portrait 3000x4000 gives x 0 and y 500.
        int cropped = Utils.cropImage(source,
                width > height ? (width - height) / 2 : 0,
                width > height ? 0 : (height - width) / 2, size, size);
        // The source is released right after cropping; only the cropped image is used from here
        // on.
        Utils.releaseIplImage(source);
        if (this.rotation % 360 != 0)
        {
            Utils.markTime("rotate spend time:");
            int rotated = Utils.rotateImage(cropped, this.rotation);
            Utils.saveIplImage(rotated, this.imagePath);
            Utils.releaseIplImage(rotated);
            // The media scan runs only on the rotated path.
            PictureFileHelper.scanFile(this.imagePath);
            Utils.markTime("rotate spend time:");
        }
        else
        {
            Utils.saveIplImage(cropped, this.imagePath);
        }
        this.owner.addToCollection(this.owner.location, new String[] { this.imagePath });
        Utils.releaseIplImage(cropped);
        // The flag is set last, after the file and its collection entry exist.
        CameraCapture.cropped = true;
        return null;
    }

    CropRotateTask(StillCapture owner, String imagePath, int rotation)
    {
        this.owner = owner;
        this.imagePath = imagePath;
        this.rotation = rotation;
    }

    final StillCapture owner;
    private String imagePath;
    private int rotation;
}
