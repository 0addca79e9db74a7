/*
 * Maps the blend slider of an FxPanel onto the activity's fx blend value and shows the raw
 * progress. Only user drags mark the picture unsaved and queue a filter pass.
 */
package com.ei.hdrphoto.crop;

import android.widget.SeekBar;

import com.ei.hdrphoto.App;

final class BlendSeekListener implements SeekBar.OnSeekBarChangeListener {
    final FxPanel owner;

    private BlendSeekListener(FxPanel fxPanel) {
       this.owner = fxPanel;
    }

    BlendSeekListener(FxPanel fxPanel, byte b) {
       this(fxPanel);
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
       // Blend runs opposite to progress, with 0 treated as 1. For example, progress 0 or 1 gives
       // 99, and progress 40 gives 60.
       this.owner.activity.fxParam.blend = 100 - (progress == 0?1:progress);
       this.owner.valueText.setText(String.valueOf(progress));
       if(fromUser) {
          App.pictureInfo.setIsSaved(false);
          this.owner.postFilterTask();
       }

    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
 }
