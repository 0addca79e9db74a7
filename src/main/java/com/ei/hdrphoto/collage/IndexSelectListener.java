package com.ei.hdrphoto.collage;

/**
 * Applies the chosen background and remembers its index.
 */
final class IndexSelectListener implements BackgroundSelectListener
{
  final CollageView collage;
  
  private IndexSelectListener(CollageView paramCollageView)
  {
    this.collage = paramCollageView;
  }
  
  IndexSelectListener(CollageView paramCollageView, byte paramByte)
  {
    this(paramCollageView);
  }
  
  @Override
  public final void onSelect(int paramInt)
  {
    this.collage.loadFrame(paramInt);
    this.collage.bgSelection = paramInt;
  }
}
