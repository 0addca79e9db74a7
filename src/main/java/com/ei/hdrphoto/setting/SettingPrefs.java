/*
 * Static accessors over the app's default shared preferences. Picture sizes are stored as Gson
 * JSON, and the share pixel count, launch flag, notification time and export folder are stored as
 * plain values. Camera sizes are converted to ImageSize before saving, and each reader falls back
 * to a default when its key is missing.
 */
package com.ei.hdrphoto.setting;

import android.content.SharedPreferences;
import android.hardware.Camera.Size;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.ei.engine.util.ImageUtil.ImageSize;
import com.ei.hdrphoto.App;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class SettingPrefs
{
  public static final List<ImageSize> getSupportedPictureSizes()
  {
    // The "[]" default makes a missing key yield an empty list rather than null.
    String value = PreferenceManager.getDefaultSharedPreferences(App.instance)
        .getString("support_picture_size", "[]");
    
    return new GsonBuilder().create()
		      .fromJson(value, new ImageSizeListType().getType());
  }

  public static final void saveSupportedPictureSizes(List<Size> sizes)
  {
    // Null or empty input leaves the previously stored list untouched.
    if ((sizes == null) || (sizes.isEmpty()))
      return;
    ArrayList imageSizes = new ArrayList();
    for (int i = 0; i < sizes.size(); i++)
    {
      Size size = (Size)sizes.get(i);
      ImageSize imageSize = new ImageSize(size.width, size.height);
      imageSizes.add(imageSize);
    }
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.instance).edit();
    String json = new Gson().toJson(imageSizes);
    editor.putString("support_picture_size", json);
    editor.commit();
  }

  public static final ImageSize getCurrentPictureSize()
  {
    String value = PreferenceManager.getDefaultSharedPreferences(App.instance).getString("current_picture_size", "{}");
    ImageSize size = null;
    // The "{}" default marks a missing entry, so null is returned instead of an ImageSize with
    // unset fields.
    if (!"{}".equals(value))
      size = (ImageSize)new Gson().fromJson(value, ImageSize.class);
    return size;
  }

  public static final void saveCurrentPictureSize(ImageSize size)
  {
    // Null is ignored, which keeps the earlier choice.
    if (size == null)
      return;
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.instance).edit();
    String json = new Gson().toJson(size);
    editor.putString("current_picture_size", json);
    editor.commit();
  }

  public static final int getSharePixel()
  {
    return PreferenceManager.getDefaultSharedPreferences(App.instance).getInt("share_pic_pixel", 900000);
  }

  public static final boolean isLaunchHome()
  {
    return PreferenceManager.getDefaultSharedPreferences(App.instance).getBoolean("launch_home", false);
  }

  public static final void savePullNotificationTime(long time)
  {
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.instance).edit();
    editor.putLong("pull_notification_time", time);
    editor.commit();
  }

  public static final long getNextPullNotificationTime()
  {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.instance);
    long period = getPullNotificationPeriod();
    // The stored time defaults to the period itself, a moment long past, so a fresh install
    // schedules one period from now. For example, with period 1800000 and a stored time already
    // passed, the result is now + 1800000; a stored time still in the future is returned as is.
    long nextPullTime = prefs.getLong("pull_notification_time", period);
    if (System.currentTimeMillis() >= nextPullTime)
      nextPullTime = period + System.currentTimeMillis();
    return nextPullTime;
  }

  public static final long getPullNotificationPeriod()
  {
    // Default period is 1800000 ms, that is 30 minutes; nothing in this class writes this key.
    return PreferenceManager.getDefaultSharedPreferences(App.instance).getLong("pull_notification_period", 1800000);
  }

  public static final String getExportDir()
  {
    // With no export_dir saved, this falls back to the DCIM folder under external storage.
    return PreferenceManager.getDefaultSharedPreferences(App.instance).getString("export_dir", Environment.getExternalStorageDirectory() + File.separator + "DCIM");
  }
}
