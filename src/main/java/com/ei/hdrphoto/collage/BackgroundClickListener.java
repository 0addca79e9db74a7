/*
 * Handles clicks on background choices. The clicked view's tag is parsed as an index, a changed
 * index goes to the select view's listener, and the indicator moves either way.
 */
package com.ei.hdrphoto.collage;

import android.view.View;

final class BackgroundClickListener
  implements View.OnClickListener
{
  final BackgroundSelectView selectView;
  
  private BackgroundClickListener(BackgroundSelectView selectView)
  {
    this.selectView = selectView;
  }
  
  BackgroundClickListener(BackgroundSelectView selectView, byte b)
  {
    this(selectView);
  }
  
  public final void onClick(View view)
  {
    // The tag must print as an integer, or parseInt throws NumberFormatException.
    int i = Integer.parseInt(view.getTag().toString());
    if ((this.selectView.listener != null) && (i != this.selectView.selectedIndex))
    {
      this.selectView.listener.onSelect(i);
      this.selectView.selectedIndex = i;
    }
    BackgroundSelectView.animateIndicatorTo(this.selectView, view);
  }
}
