/*
 * List adapter that shows a list of files by name, one row per file, with each item id equal to
 * its position.
 */
package com.ei.hdrphoto.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ei.hdrphoto.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class ExportFileAdapter
  extends BaseAdapter
{
  final SettingExportActivity activity;
  public List<File> files = new ArrayList<File>();

  ExportFileAdapter(SettingExportActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Keeps the given list itself rather than a copy, then tells the attached list view to redraw.
   * Later changes to that list need another notifyDataSetChanged call.
   */
  public final void setFiles(List<File> files)
  {
    this.files = files;
    notifyDataSetChanged();
  }

  public final int getCount()
  {
    return this.files.size();
  }

  public final Object getItem(int position)
  {
    return this.files.get(position);
  }

  public final long getItemId(int position)
  {
    return position;
  }

  public final View getView(int position, View convertView, ViewGroup parent)
  {
    if (convertView == null)
    {
      LayoutInflater inflater = LayoutInflater.from(this.activity);
      convertView = inflater.inflate(R.layout.setting_export_item, null);
      TextView textView = (TextView)convertView.findViewById(R.id.item_text);
      // The row's TextView is cached as the view tag, so recycled rows skip findViewById and the
      // line below reads it straight back.
      convertView.setTag(textView);
    }
    TextView text = (TextView)convertView.getTag();
    File file = (File)this.files.get(position);
    text.setText(file.getName());
    return convertView;
  }
}
