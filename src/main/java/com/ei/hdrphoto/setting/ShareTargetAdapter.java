/*
 * Lists installed activities that accept ACTION_SEND with any MIME type, keeping only those whose
 * class name contains a key of SettingActivity.shareTargetEnabled. Each row shows the target's
 * label and icon. shareWith builds an explicit send intent to the chosen target carrying subject
 * and text strings. When the target's key maps to true, it also attaches this app's apk as a
 * stream.
 */
package com.ei.hdrphoto.setting;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ei.hdrphoto.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class ShareTargetAdapter
  extends BaseAdapter
{
  private final LayoutInflater inflater;
  final SettingActivity activity;
  private PackageManager packageManager;
  private final Intent shareIntent;
  private List<ShareTarget> targets;

  public ShareTargetAdapter(SettingActivity activity)
  {
    this.packageManager = null;
    this.activity = activity;
    this.packageManager = activity.getPackageManager();
    this.inflater = ((LayoutInflater)activity.getSystemService(SettingActivity.LAYOUT_INFLATER_SERVICE));
    this.shareIntent = new Intent(Intent.ACTION_SEND, null);
    this.shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
    this.shareIntent.setType("*/*");
    List<ResolveInfo> ris = this.packageManager.queryIntentActivities(this.shareIntent, 0);
    // With no matching activities, targets stays null and getCount returns 0.
    if ((ris == null) || (ris.isEmpty()))
      return;
    targets = new ArrayList<ShareTarget>();
    for (int i=0; i<ris.size(); i++) {
    	ResolveInfo ri = ris.get(i);
    	String key = platformKeyOf(ri.activityInfo.name);
    	if (!TextUtils.isEmpty(key)) {
    		targets.add(
    			new ShareTarget(
    				activity,
    				ri,
    				ri.loadLabel(activity.getPackageManager())
    				));
    	}
    }
  }
  
  private static String platformKeyOf(String activityName) {
	  String result = null;
	  if (!TextUtils.isEmpty(activityName)) {
		  final String name = activityName.toLowerCase();
		  // Only the activity name is lowered, so keys match only if they are lower case; for
		  // example, "com.x.MailActivity" becomes "com.x.mailactivity" and matches the key "mail".
		  // If several keys occur in the name, the last one in map iteration order wins.
		  for (String key : SettingActivity.shareTargetEnabled.keySet()) {
			  if (name.contains(key)) {
				  result = key;
			  }
		  }
	  }
	  return result;
  }

  public final void shareWith(int targetIndex)
  {
	Intent intent = null;
	  
    if (this.targets == null || this.targets.isEmpty()){}
    else
    {
    	// targetIndex is a row position in this adapter; an index outside targets throws.
    	ShareTarget target = this.targets.get(targetIndex);
    	intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        ActivityInfo activity = target.resolveInfo.activityInfo;
        String target_name = activity.name;
        
        boolean enabled = false;
        // A target with no key, or whose key maps to false, gets only the subject and text extras.
        String key = platformKeyOf(target_name);
        if (!TextUtils.isEmpty(key)) {
        	enabled = SettingActivity.shareTargetEnabled.get(key);
        }
        
        intent.setAction(Intent.ACTION_SEND);
        // setClassName makes the intent explicit, so it goes straight to the chosen activity with
        // no chooser.
        intent.setClassName(activity.applicationInfo.packageName, target_name);
        intent.setType("*/*");
        // attach this app's own apk for targets that accept it
        if (enabled) {
            String name = this.activity.getPackageName();
            File file = null;
        	
        	// The apk is looked for as /data/app/<package>.apk, then <package>-1.apk, then
        	// <package>-2.apk. The first one that exists is attached, and if none exists no stream
        	// extra is added.
        	String apk = "/data/app/" + name + ".apk";
        	File f = new File(apk);
        	if (f.exists()) {
                file = f;
            } else {
	        	apk = "/data/app/" + name + "-1.apk";
	        	f = new File(apk);
            	if (f.exists()) {
                    file = f;
                } else {
            	    apk = "/data/app/" + name + "-2.apk";
                	f = new File(apk);
                	if (f.exists()) {
                        file = f;
                    }
                }
            }
            if (file!=null) {
            	intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(file));
            }
        }
        intent.putExtra("android.intent.extra.SUBJECT", this.activity.getString(R.string.setting_share_subject));
        intent.putExtra("android.intent.extra.TEXT", this.activity.getString(R.string.setting_share_text));
    }
    activity.startActivity(intent);
  }

  public final int getCount()
  {
	  return this.targets != null ? this.targets.size() : 0;
  }

  public final Object getItem(int position)
  {
    // Items are just their positions; rows are read from targets directly in getView.
    return Integer.valueOf(position);
  }

  public final long getItemId(int position)
  {
    return position;
  }

  public final View getView(int position, View convertView, ViewGroup parent)
  {
    if (convertView == null)
      convertView = inflater.inflate(R.layout.log_history_share_item, null);
    ShareTarget target = (ShareTarget)targets.get(position);
    // The text view is looked up on every call, since no holder is stored in the row.
    TextView textView = (TextView)convertView.findViewById(android.R.id.text1);
    textView.setText(target.label);
    // Each icon is loaded from the package manager once and cached on its ShareTarget, so later
    // getView calls for the same row reuse it.
    if (target.icon == null) {
    	target.icon = target.resolveInfo.loadIcon(this.packageManager);
    }
    textView.setCompoundDrawablesWithIntrinsicBounds(target.icon, null, null, null);
    return convertView;
  }
}
