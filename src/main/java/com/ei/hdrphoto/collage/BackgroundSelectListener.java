/*
 * Callback that receives the index of a newly chosen background.
 */
package com.ei.hdrphoto.collage;

public abstract interface BackgroundSelectListener
{
  public abstract void onSelect(int index);
}
