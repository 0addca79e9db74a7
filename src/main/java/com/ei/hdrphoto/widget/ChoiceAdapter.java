/*
 * Supplies the rows of a ChoiceDialog's list by reading the dialog's items text array and
 * itemIcons array directly by position. The row count is the longer of the two arrays, so a row
 * may show only an icon or only text. Each row is a CheckedTextView whose check mark and text
 * colour are set when the row is first inflated. Its checked state, icon and text are set on every
 * bind from the dialog's selectedIndex. Both array lengths are read once in the constructor, so
 * later changes to the dialog's arrays do not change getCount.
 */
package com.ei.hdrphoto.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.ei.hdrphoto.R;

/**
 * 显示内容列表的适配器
 *
 */
final class ChoiceAdapter extends BaseAdapter {
    final ChoiceDialog dialog;
    private int itemCount = 0;
    private int titleCount = 0;

    public ChoiceAdapter(final ChoiceDialog dialog) {
        this.dialog = dialog;
        // Counts are captured once here, and a null array counts as zero rows.
        itemCount = dialog.itemIcons == null ? 0 : dialog.itemIcons.length;
        titleCount = dialog.items == null ? 0 : dialog.items.length;
    }

    @Override
    public final int getCount() {
        // For example, 3 icons and 5 titles give 5 rows, and rows 3 and 4 get no icon.
        return Math.max(itemCount, titleCount);
    }

    @Override
    public final Object getItem(int position) {
        // No data object is kept, because getView reads the dialog's arrays by position instead.
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final ChoiceViewHolder holder;
        if (convertView == null) {
            holder = new ChoiceViewHolder(this);
            LayoutInflater inflater = (LayoutInflater) dialog.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.choice_dialog_item, null);
            holder.checkedText = (CheckedTextView) convertView.findViewById(R.id.checked_item);
            // Check mark and text colour are applied only when a row view is inflated, and
            // recycled rows keep what was set then.
            if (dialog.showCheckMark) {
                holder.checkedText.setCheckMarkDrawable(R.drawable.check_item);
            } else {
                holder.checkedText.setCheckMarkDrawable(0);
            }
            if (dialog.textColor != 0) {
                holder.checkedText.setTextColor(dialog.textColor);
            }
            convertView.setTag(holder);
        } else {
            holder = (ChoiceViewHolder) convertView.getTag();
        }
        // Only the row equal to selectedIndex is checked, so -1 leaves every row unchecked.
        if (position == dialog.selectedIndex) {
            holder.checkedText.setChecked(true);
        } else {
            holder.checkedText.setChecked(false);
        }
        // A position past an array's end falls back to icon 0 (no drawable) and null text; with 3
        // icons, position 4 has no icon.
        int iconRes = position > itemCount - 1 ? 0 : dialog.itemIcons[position];
        String text = null;
        if (position <= titleCount - 1) {
            text = dialog.items[position];
        }
        holder.checkedText.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        holder.checkedText.setText(text);
        return convertView;
    }
}
