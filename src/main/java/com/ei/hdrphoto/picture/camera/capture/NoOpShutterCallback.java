/*
 * Shutter callback with an empty onShutter, passed to Camera.takePicture by the owning still
 * capture.
 */
package com.ei.hdrphoto.picture.camera.capture;

import android.hardware.Camera;

final class NoOpShutterCallback
    implements Camera.ShutterCallback
{

    final StillCapture owner;

    @Override
    public final void onShutter()
    {
    }

    NoOpShutterCallback(StillCapture stillcapture)
    {
        owner = stillcapture;
    }
}
