/*
 * Stores each delivered path in the camera activity's currentPath before calling refreshUi, so the
 * refresh sees the new value.
 */
package com.ei.hdrphoto.picture.camera;

final class PathChangeListener
implements OnPathChangedListener
{

    final CameraActivity activity;

    @Override
    public final void onPathChanged(String s)
    {
        activity.currentPath = s;
        activity.refreshUi();
    }

    PathChangeListener(CameraActivity cameraactivity)
    {
        activity = cameraactivity;
    }
}
