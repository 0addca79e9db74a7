/*
 * Holds one share destination for the settings list: its resolved activity, display label, and an
 * icon that ShareTargetAdapter loads on first display.
 */
package com.ei.hdrphoto.setting;

import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

final class ShareTarget
{
  Drawable icon;
  CharSequence label;
  ResolveInfo resolveInfo;
  final SettingActivity activity;

  ShareTarget(SettingActivity activity, ResolveInfo resolveInfo, CharSequence label)
  {
    this.activity = activity;
    this.resolveInfo = resolveInfo;
    this.label = label;
  }
}
