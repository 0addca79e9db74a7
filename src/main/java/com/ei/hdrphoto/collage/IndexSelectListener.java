/*
 * Loads the frame for the chosen background index into the collage and records that index as
 * bgSelection.
 */
package com.ei.hdrphoto.collage;

final class IndexSelectListener implements BackgroundSelectListener
{
  final CollageView collage;
  
  private IndexSelectListener(CollageView collage)
  {
    this.collage = collage;
  }
  
  IndexSelectListener(CollageView collage, byte b)
  {
    this(collage);
  }
  
  @Override
  public final void onSelect(int index)
  {
    this.collage.loadFrame(index);
    this.collage.bgSelection = index;
  }
}
