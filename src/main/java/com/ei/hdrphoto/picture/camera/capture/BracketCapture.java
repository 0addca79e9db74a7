/*
 * Takes an HDR bracket: one tap samples a single preview frame, derives a low and a high
 * exposure-compensation index from it, then shoots two JPEGs in turn and stores their paths
 * together as one collection entry. Control runs takePicture, then onPreviewFrame, then
 * startBracketShots, then either AutoFocusRunnable and onAutoFocus or RetakeRunnable, then
 * takeShot, then onPictureTaken. onPictureTaken advances captureStage and loops back to
 * startBracketShots until the stage 2 shot is saved. ready blocks new taps for the whole sequence,
 * and the handler runs each delayed step on the looper of the thread that built this object.
 */
package com.ei.hdrphoto.picture.camera.capture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.location.Location;
import android.os.Build;
import android.os.Handler;

import com.ei.engine.image.NavImage;
import com.ei.engine.util.ImageUtil;
import com.ei.engine.util.LogUtil;
import com.ei.engine.util.Utils;
import com.ei.hdrphoto.App;
import com.ei.hdrphoto.cache.ImageState;
import com.ei.hdrphoto.picture.album.PictureFileHelper;
import com.ei.hdrphoto.picture.camera.CameraActivity;

import java.io.File;

/**
 * HDR拍摄实现，以不同曝光值连续拍摄 <br>
 */
public final class BracketCapture extends CameraCapture implements Camera.AutoFocusCallback, Camera.PictureCallback, Camera.PreviewCallback {
    private Bitmap hdrBitmap;
    /**
     * Set to 1 by takePicture and incremented in onPictureTaken; startBracketShots applies
     * lowExposure for 1 and highExposure for 2, and stage 2 is the last shot of a sequence.
     */
    public int captureStage;
    /**
     * Saved JPEG path per stage; only the stage 1 and stage 2 paths are passed to addToCollection.
     */
    private String pathStage0, pathStage1, pathStage2;
    private Handler handler = new Handler();
    private Camera.ShutterCallback shutterCallback = new BracketShutterCallback(this);
    /**
     * Camera compensation limits read in takePicture, and the low and high indices that
     * onPreviewFrame derives from them for startBracketShots to apply.
     */
    private int minExposureCompensation, maxExposureCompensation, highExposure, lowExposure;
    /**
     * False from the first tap of a sequence until both shots are saved as one collection row;
     * SaveToAlbumTask and the camera screen wait on it.
     */
    public static volatile boolean done = true;

    public BracketCapture(CameraActivity activity, boolean autoFocus) {
        super(activity, autoFocus);
    }

    /**
     * 点击拍照时
     */
    @Override
    public synchronized void takePicture(Camera camera, int orientation, Location location) {
        // Taps are ignored while a sequence runs or without a camera; otherwise per-sequence state
        // is reset and only a one-shot preview callback is registered, so the exposure work
        // happens in onPreviewFrame.
        try {
            if (!ready || camera == null) {
                return;
            }
            this.rotation = orientation;
            this.location = location;
            // Cleared so that onPictureTaken builds the thumbnail from the first shot of this
            // sequence.
            hdrBitmap = null;
            captureStage = 1;// 从拍摄第一张照（低曝光）开始
            ready = false;
            done = false;
            cropped = false;

            // 获取相机的曝光值
            Camera.Parameters parameters = camera.getParameters();
            // These limits are indices counted in camera steps, not EV; onPreviewFrame converts
            // them with the step size.
            minExposureCompensation = parameters.getMinExposureCompensation();
            maxExposureCompensation = parameters.getMaxExposureCompensation();

            LogUtil.debug("highExp === " + highExposure + ";lowExp =====" + lowExposure);

            camera.setOneShotPreviewCallback(this);

        } catch (Exception e) {
            e.printStackTrace();
            // Without this, a failure before the preview callback is registered would leave ready
            // false and every later tap would be ignored.
            ready = true;
        }
    }

    /**
     * Passes no raw callback and this object as the JPEG callback, so each frame arrives in
     * onPictureTaken; an exception is dropped without changing any state.
     */
    void takeShot(Camera camera) {
        if (camera != null) {
            try {
                camera.takePicture(shutterCallback, null, this);
            } catch (Exception e) {
                // Ignore error
            }
        }
    }

    /*拍摄一组连拍*/
    private void startBracketShots(Camera camera) {
        if (camera != null) {
            try {
                LogUtil.debug("Begin take " + captureStage + " picture... " + "lowExp=" + lowExposure + ",highExp=" + highExposure);

                // The stage's index is applied before focusing or shooting, so the next frame is
                // exposed with it.
                if (captureStage > 0) {//按当前阶段设置曝光值。
                    int exposure = captureStage == 1 ? lowExposure : highExposure;
                    LogUtil.debug("exposure === " + exposure);
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setExposureCompensation(exposure);
                    camera.setParameters(parameters);
                }
                // Both branches for stages 1 and 2 wait 500 ms on the handler; with autofocus
                // still on, onAutoFocus fires the shot, otherwise RetakeRunnable calls takeShot.
                if (isAutoFocus()) {
                    handler.postDelayed(new AutoFocusRunnable(this, camera), 500);
                } else {
                    if (captureStage == 0) {
                        takeShot(camera);
                    } else {
                        handler.postDelayed(new RetakeRunnable(this, camera), 500);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*相机是否是工作状态*/
    @Override
    public boolean isReady() {
        return ready;
    }

    /*执行了自动聚集功能*/
    boolean focusDone = false;

    /**
     * focusDone, cleared by AutoFocusRunnable before each autoFocus call, lets only the first
     * callback after it shoot. Turning autofocus off here also updates the screen through the
     * override below, and it sends the stage 2 shot down the RetakeRunnable path without
     * refocusing.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (!focusDone) {
            // handle only the first focus callback
            setAutoFocus(false);
            takeShot(camera);
            focusDone = true;
        }
    }

    /**
     * Keeps the screen's autofocus indicator in step with the base flag, including when
     * onAutoFocus switches it off partway through a sequence.
     */
    @Override
    public void setAutoFocus(boolean autoFocus) {
        super.setAutoFocus(autoFocus);
        if (activity != null) {
            activity.updateAutoFocus(autoFocus);
        }
    }

    /**
     * 拍照完成后保存图片，并生成缩略图
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // Runs once per shot: saves the JPEG, records its path by stage, then either starts the
        // next stage or, after stage 2, publishes the result and sets ready.
        try {
            //拍照得到的数据源。
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Only the header is decoded, to log the size; no pixel memory is allocated.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            LogUtil.debug("capture height = " + opts.outHeight + " ; width = " + opts.outWidth);

            // Each shot gets its own generated file name in the album folder.
            String imagePath = App.albumPath + File.separator + PictureFileHelper.generateFileName("jpg");
            Location loc = location;
            //应用到图片上的角度
            int rot = rotation;
            saveJpeg(data, imagePath, false, loc);
            //保存的图片原始角度
            if (hdrBitmap == null) {
                // Only the first shot of a sequence makes the thumbnail, rotated by the degree
                // read back from the saved file.
                int degree = ImageUtil.readImageDegree(imagePath);
                //生成缩略图，处理对应的角度值
                hdrBitmap = createThumbnail(data, thumbWidth, thumbheight, degree);
            }

            //记录当前阶段拍摄的图片路径，最后一张拍完后更新界面并加入合成
            if (captureStage == 0) {
                pathStage0 = imagePath;
            } else if (captureStage == 1) {
                pathStage1 = imagePath;
            } else if (captureStage == 2) {
                pathStage2 = imagePath;
                // After the second shot the screen is notified and shown the thumbnail, and both
                // paths are stored together before done turns true.
                activity.onBracketShotsTaken();
                activity.showThumbnail(hdrBitmap);
                addToCollection(location, pathStage1, pathStage2);
                cropped = true;
                done = true;
            }

            // Android stops preview once a picture is taken, so it is restarted before the next
            // stage or the next tap.
            camera.startPreview();
            // Stage 1 advances to 2 and shoots again; after stage 2 the sequence ends and ready
            // lets a new tap start.
            if (captureStage < 2) {
                captureStage++;//拍摄下一张
                startBracketShots(camera);
            } else {
                ready = true;//相机可以继续使用。
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void reset() {
        // Unblocks takePicture without touching captureStage or done.
        ready = true;
    }

    /**
     * 根据预览帧计算HDR所需的高低曝光值，然后开始连拍。
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Unregistered at once so only this one frame is analysed per tap.
        camera.setOneShotPreviewCallback(null);

        LogUtil.debug(TAG, "params:" + camera.getParameters().flatten());

        // 获取预览图片
        int[] intPix;
        Camera.Size size = camera.getParameters().getPreviewSize();
        // One int per preview pixel, filled from the YUV420SP frame; a 640×480 preview needs
        // 307,200 ints.
        intPix = new int[size.width * size.height];
        Utils.decodeYUV420SP(intPix, data, size.width, size.height);
        Bitmap img = Bitmap.createBitmap(intPix, size.width, size.height, Bitmap.Config.RGB_565);
        // The RGB_565 bitmap is converted to the engine's image handle and then recycled; only the
        // handle is used for the exposure analysis.
        int image = Utils.createIplImageByNavImage(NavImage.createNavImage(img));
        img.recycle();

        // 计算Hdr需要的左右曝光值
        float[] hdrNeedExpEv = Utils.getHdrNeedExp(image);
        // Element 0 is the low EV target and element 1 the high EV target, before clamping.
        LogUtil.debug(TAG, "Hdr need exp: low:" + hdrNeedExpEv[0] + ",high:" + hdrNeedExpEv[1]);

        // 使用此参数来转化相机的最大最小曝光Ev值
        float step = getExposureStep(camera);

        // 获取相机的最大最小曝光Ev
        int minEv = (int) Math.ceil(minExposureCompensation * step);
        // Index limits become EV limits rounded inward: with step 0.5 and indices -5..5,
        // ceil(-2.5) = -2 and floor(2.5) = 2, so the range is -2..2.
        int maxEv = (int) Math.floor(maxExposureCompensation * step);
        LogUtil.debug(TAG, "minExp:" + minExposureCompensation + ",maxExp:" + maxExposureCompensation + ",step:" + step);
        LogUtil.debug(TAG, "minEv:" + minEv + ",maxEv:" + maxEv);

        // For two specific device models, matched by manufacturer and model text, the EV bounds
        // and step come from a configured ImageState instead of the camera's values; other devices
        // keep the computed ones.
        ImageState imageState = null;
        // 个别机型使用固定的曝光范围
        if (Build.MANUFACTURER.toLowerCase().contains("samsung")
                && Build.MODEL.toLowerCase().contains("gt-i9100")) {
            imageState = new ImageState();
            imageState.markFailed();
            imageState.resetCount();
            imageState.setScale(1/2f);
        } else if (Build.MANUFACTURER.toLowerCase().contains("motorola")
                && Build.MODEL.toLowerCase().contains("me525")) {
            imageState = new ImageState();
            imageState.markFailed();
            imageState.resetCount();
            imageState.setScale(2/3f);
        }

        if (imageState != null) {
            // For those devices getStatus gives the lower EV bound, getCount the upper one and
            // getScale the step.
            minEv = imageState.getStatus();
            maxEv = imageState.getCount();
            step = imageState.getScale();
        }

        // Both targets are clamped into [minEv, maxEv]; a low target of -2.5 with range -2..2
        // becomes -2.
        if (hdrNeedExpEv[0] < minEv) {
            hdrNeedExpEv[0] = minEv;
        } else if (hdrNeedExpEv[0] > maxEv) {
            hdrNeedExpEv[0] = maxEv;
        }

        if (hdrNeedExpEv[1] > maxEv) {
            hdrNeedExpEv[1] = maxEv;
        } else if (hdrNeedExpEv[1] < minEv) {
            hdrNeedExpEv[1] = minEv;
        }

        // EV targets become compensation indices by dividing by the step and rounding: with step
        // 1/3, -2 EV gives -6 and 1.2 EV gives round(3.6) = 4.
        lowExposure = Math.round(hdrNeedExpEv[0] / step);
        highExposure = Math.round(hdrNeedExpEv[1] / step);
        startBracketShots(camera);
    }

    /*获取曝光值的步伐*/
    private static float getExposureStep(Camera camera) {
        // Size of one compensation index in EV; if reading the parameters throws, 1.0 is used,
        // which makes indices and EV equal.
        float aEv;
        try {
            aEv = camera.getParameters().getExposureCompensationStep();
        } catch (Exception e) {
            aEv = 1.0f;
        }
        return aEv;
    }

}
