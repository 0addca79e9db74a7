package com.ei.hdrphoto.picture.camera;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * Orders camera sizes by width, then by height, smallest first.
 */
public final class SizeComparator
    implements Comparator
{

    @Override
    public final int compare(Object obj, Object obj1)
    {
        Camera.Size size = (Camera.Size)obj;
        Camera.Size size1 = (Camera.Size)obj1;
        int i;
        if(size.width > size1.width)
            i = 1;
        else
        if(size.width == size1.width)
            i = size.height > size1.height ? 1 : size.height != size1.height ? -1 : 0;
        else
            i = -1;
        return i;
    }

    public SizeComparator()
    {
    }
}
