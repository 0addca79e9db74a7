/*
 * Displays its image scaled down to fit and centred, and turns on bitmap filtering for every draw
 * so scaled images are smoothed. Both constructors call init, so this setup holds however the view
 * is created.
 */
package com.ei.hdrphoto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 以下自定义View继承于ImageView，绘制时开启位图过滤，图片居中完整显示
 */
public class AnimPictureView extends ImageView {
    private PaintFlagsDrawFilter drawFilter;

    public AnimPictureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AnimPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setScaleType(ScaleType.CENTER_INSIDE);
        // 位图过滤
        drawFilter = new PaintFlagsDrawFilter(0,
                Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Must come before super.onDraw so that the image is drawn through the filter.
        canvas.setDrawFilter(drawFilter);
        super.onDraw(canvas);
    }
}
