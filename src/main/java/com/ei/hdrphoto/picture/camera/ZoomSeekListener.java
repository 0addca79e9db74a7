/*
 * Maps the seek bar position onto the camera's zoom range, applies it, and records each accepted
 * position in activity.zoomProgress.
 */
package com.ei.hdrphoto.picture.camera;

import android.hardware.Camera;
import android.widget.SeekBar;

final class ZoomSeekListener
    implements SeekBar.OnSeekBarChangeListener
{

    final CameraActivity activity;

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        // Nothing happens when there is no camera or zoom is unsupported.
        if(activity.camera != null)
        {
            Camera.Parameters parameters = activity.camera.getParameters();
            if(parameters.isZoomSupported())
            {
                // The scaling is linear: with getMaxZoom 30, bar max 100 and position 50, zoom is
                // 30*50/100 = 15. Integer division rounds down, and the bar maximum gives full
                // zoom.
                int j = (parameters.getMaxZoom() * i) / seekbar.getMax();
                parameters.setZoom(j);
                try
                {
                    activity.camera.setParameters(parameters);
                    // zoomProgress is updated only after setParameters succeeds, so on failure it
                    // keeps the last accepted value.
                    activity.zoomProgress = i;
                }
                catch(Exception e)
                {
                    parameters.setZoom(0);
                }
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    ZoomSeekListener(CameraActivity cameraactivity)
    {
        activity = cameraactivity;
    }
}
