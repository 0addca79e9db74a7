/*
 * A compound toggle built from an inflated layout: a ScaleStateButton shows the main image and a
 * separate state icon mirrors the checked state. Both images come from styled attributes.
 * setChecked keeps the button's checked flag and the icon's selected flag in step, while isChecked
 * reads the button alone.
 */
package com.ei.hdrphoto.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ei.hdrphoto.en.R;

/**
 * 底部的状态切换按钮
 */
public class BottomStateButton extends LinearLayout {
    private ScaleStateButton scaleButton;
    private ImageView stateIcon;

    public BottomStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(
                R.layout.widget_bottom_state_button, this, true);
        scaleButton = (ScaleStateButton) findViewById(R.id.scaleButton);
        scaleButton.disable();
        stateIcon = (ImageView) findViewById(R.id.state_icon);

        if (attrs != null) {
            // Index 0 of the styleable array supplies the button image and index 1 the state icon.
            // Without attrs, both keep whatever the inflated layout gives them.
            TypedArray ta = context.obtainStyledAttributes(attrs,
                    R.styleable.attrs);
            scaleButton.setImageDrawable(ta
                    .getDrawable(0));
            stateIcon.setImageDrawable(ta.getDrawable(1));
            ta.recycle();
        }
    }

    public final void setChecked(boolean checked) {
        scaleButton.setChecked(checked);
        stateIcon.setSelected(checked);
    }

    public final boolean isChecked() {
        return scaleButton.isChecked();
    }
}
