/*
 * Orders camera sizes in ascending order by width, then by height when widths are equal. For
 * example, 640x480 sorts before 800x480, and 800x480 before 800x600.
 */
package com.ei.hdrphoto.picture.camera;

import android.hardware.Camera;

import java.util.Comparator;

public final class SizeComparator
    implements Comparator
{

    @Override
    public final int compare(Object first, Object second)
    {
        // Raw Comparator: any argument that is not a Camera.Size throws ClassCastException here.
        Camera.Size size = (Camera.Size)first;
        Camera.Size other = (Camera.Size)second;
        int i;
        if(size.width > other.width)
            i = 1;
        else
        if(size.width == other.width)
            i = size.height > other.height ? 1 : size.height != other.height ? -1 : 0;
        else
            i = -1;
        return i;
    }

    public SizeComparator()
    {
    }
}
