/*
 * Draws one text sticker over a TextImageView and moves, scales, rotates, mirrors and edits it.
 * The sticker is a border bitmap, or a blank bitmap with white text when the style is -1, plus a
 * text rectangle inside it. setStyle loads the bitmap, text colour and rectangle from resource
 * arrays indexed by the style and registers a native image id through Utils. draw lays the text
 * into that image, composes scale, rotate and translate into a matrix, and records the rotated
 * corners. onTouchEvent hit tests against those corners, so it relies on a prior draw;
 * rotateLayout, flip, getScaledImageId and getScaledPosition map the sticker into rotated,
 * mirrored or resized outputs.
 */
package com.ei.hdrphoto.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.FloatMath;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ei.engine.image.NavImage;
import com.ei.engine.util.LogUtil;
import com.ei.engine.util.Utils;
import com.ei.hdrphoto.App;
import com.ei.hdrphoto.R;
import com.ei.hdrphoto.event.EventBusHolder;
import com.ei.hdrphoto.event.EventType;

import java.util.Arrays;
import java.util.HashMap;

/**
 *
 * 一行的贴文字图片
 * 
 */
public class TextSticker {

    private static final String TAG = TextSticker.class.getSimpleName();
    /**
     * Values for mode: idle, dragging the body, or scaling and rotating from the corner handle.
     */
    private static int STATE_IDLE = 0;
    private static int STATE_DRAG = 1;
    private static int STATE_SCALE_ROTATE = 2;
    /**
     * Bounds that setScale clamps to.
     */
    private static float MAX_SCALE = 1.0f;
    private static float MIN_SCALE = 0.1f;
    /**
     * Starts true; while false no border or handles are drawn and the handle and body hit tests on
     * touch-down are skipped.
     */
    private boolean selected = true;

    private int mode; // current gesture
    private float lastX; // last X
    private float lastY; // last Y
    private int deleteIconSize; // delete icon size
    private float deleteIconX; // delete icon X
    private float deleteIconY; // delete icon Y
    private float rotateIconX; // rotate icon X
    private float rotateIconY; // rotate icon Y
    private int rotateIconSize; // rotate icon size
    private Bitmap rotateIcon; // rotate icon bitmap
    private Bitmap deleteIcon; // delete icon bitmap
    private Paint borderPaint; // used to draw the border
    /**
     * Four x,y pairs in view coordinates, set only by computeCorners. At angle zero they run
     * top-left, top-right, bottom-right, bottom-left; the delete handle sits on the first and the
     * rotate handle on the third.
     */
    private float[] corners; // corner array[8]
    private float rotateAngle; // current rotating angle
    private TextImageView view;
    /**
     * downX/downY hold the translation at touch-down, so a tap can be told from a drag;
     * startX/startY/startScale anchor scaling to the rotate-handle press.
     */
    private float downX, downY, startX, startY, startScale;
    private long downTime, upTime;
    private String defaultText = "";
    private String text;//all input text
    /**
     * Maps bitmap pixels to view pixels; scaledWidth and scaledHeight are the bitmap size times
     * this.
     */
    private float scale = 1f;//scale,Used to record preset
    /**
     * Set when the text or style changes so the next draw lays out the text again.
     */
    private boolean needRedraw = true;
    private PaintFlagsDrawFilter drawFilter;
    private Context context;

    /**
     * The border bitmap at its own pixel size; redrawText replaces it with the bitmap read back
     * from the native image.
     */
    private Bitmap bitmap;

    /**
     * Text area in the bitmap's own pixel coordinates, not view coordinates.
     */
    private RectF textBounds;
    private Matrix baseMatrix;//border--、translate
    /**
     * Rebuilt on every draw, starting from baseMatrix, which nothing in this class changes.
     */
    private Matrix drawMatrix;//translate ,rotate . scale
    private TextPaint textPaint;//绘制文字的textPainter

    private float scaledWidth;//缩放后的宽度
    private float scaledHeight;//缩放后的高度
    /**
     * Zero means no native image is held; setStyle releases the old id before creating a new one.
     */
    private int iplImageId;//textView生成的iplImage的ID
    private int viewWidth;//父控件View的宽
    private int viewHeight;//父控件View的高
    /**
     * Top-left of the unrotated, scaled box in view coordinates; rotation happens about that box's
     * centre.
     */
    private float translateX;//相对TextImageView 移动的X
    private float translateY;//相对TextImageView 移动的Y
    private Point center;
    private int position;//PK中，边框位置的value

    public TextSticker (TextImageView view, Context context, int position) {
        this.view = view;
        this.context = context;
        this.position = position;
        // Each handle's width serves as both sides of its square hit box.
        this.rotateIcon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.anchor_rotate);
        this.rotateIconSize = rotateIcon.getWidth();
        this.deleteIcon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.anchor_delete);
        this.deleteIconSize = deleteIcon.getWidth();
        drawFilter = new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|
                Paint.FILTER_BITMAP_FLAG);
        this.defaultText = this.context.getString(R.string.default_text);
        this.text = new String(defaultText);
        textBounds = new RectF();
        drawMatrix = new Matrix();
        baseMatrix = new Matrix();
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);

        // The view size is cached here; setStyle, flip and getScaledPosition use the cached
        // values, and rotateLayout overwrites them.
        viewWidth = this.view.getWidth();
        viewHeight = this.view.getHeight();

        center = new Point();
        int[] location = new int[2];
        this.view.getLocationOnScreen(location);
        // For an 800x600 view the centre is (400,300), and the translation becomes (400-200,
        // 300-150) = (200,150), a quarter of the view in from its top-left corner.
        center.x = this.viewWidth / 2;
        center.y = this.viewHeight / 2;
        translateX = center.x - this.viewWidth / 2 / 2;
        translateY = center.y - this.viewHeight / 2 / 2;
        // With isChanged false, setStyle picks a scale that fits the sticker into half the view.
        this.setStyle(this.position, false);
    }

    /***
     * 设置边框样式
     * @param borderId
     */
    public void setStyle(int borderId, boolean isChanged) {
        try {
            // Choosing a style also makes this the view's selected item and shows it as selected.
            view.selectedItem = this;
            selected = true;
            this.position = borderId;
            LogUtil.debug(TAG, "isChanged:" + isChanged + ",scale:" + scale);
            try {
                // The old bitmap size is kept so a style change can keep the sticker's on-screen
                // width.
                int preW = 0, preH = 0;
                if (isChanged && bitmap != null) {
                    preW = bitmap.getWidth();
                    preH = bitmap.getHeight();
                }

                // Style -1 has no border: a transparent bitmap as wide as the view and a quarter
                // as tall, for example 800x200, with white text filling the whole bitmap.
                if (borderId == -1) {
                    textPaint.setColor(Color.WHITE);
                    int tempW = this.viewWidth;
                    int tempH = (int)(tempW * 0.25f);
                    bitmap = Bitmap.createBitmap(tempW, tempH,
                            Bitmap.Config.ARGB_8888);
                    textBounds.left = 0;
                    textBounds.right = bitmap.getWidth();
                    textBounds.top = 0;
                    textBounds.bottom = bitmap.getHeight();

                } else {
                    // Other styles read three resource arrays at the same index: a colour string,
                    // a drawable name, and a "left,top,right,bottom" rectangle whose parts pass
                    // through App.scaleDimension. A bad index or entry throws and is caught below,
                    // which ends the call early.
                    textPaint.setColor(Color.parseColor(
                            context.getResources().getStringArray(R.array.text_array)[borderId]));

                    String drawableName = context.getResources().getStringArray(R.array.border_array)[borderId];
                    bitmap = BitmapFactory.decodeResource(context.getResources(), App.getDrawableId(drawableName));

                    //string to rect
                    String rect = context.getResources().getStringArray(R.array.textRect_array)[borderId];
                    String[] rectArray = rect.split(",");

                    textBounds.left = App.scaleDimension(
                            Integer.parseInt(rectArray[0]));
                    textBounds.top = App.scaleDimension(
                            Integer.parseInt(rectArray[1]));
                    textBounds.right = App.scaleDimension(
                            Integer.parseInt(rectArray[2]));
                    textBounds.bottom = App.scaleDimension(
                            Integer.parseInt(rectArray[3]));
                }

                // On a first style the scale fits half the view, using integer halves. For an
                // 800x600 view and a 1000x400 bitmap it is min(400/1000, 300/400) = 0.4.
                if (!isChanged) {
                    //Scale set to Scale when switching styles
                    scale = Math.min((float)(viewWidth / 2) / bitmap.getWidth(),
                            (float)(viewHeight / 2) / bitmap.getHeight());
                }
                else {
                    //计算当前宽高缩放的比例
                    float sx = preW * scale / bitmap.getWidth();
                    // Only the width ratio sx is applied, so the on-screen width stays the same
                    // and the height follows the new bitmap's aspect. A 1000-wide bitmap at 0.4
                    // (400 px) replaced by a 500-wide one gives a scale of 0.8.
                    float sy = preH * scale / bitmap.getHeight();
                    LogUtil.debug(TAG,
                            "preW:" + preW + ",preH:" + preH + "|nowW:" + bitmap.getWidth() + ",nowH:"
                                    + bitmap.getHeight() + ",preScale:" + scale + ",sx:" + sx + ",sy：" + sy);

                    scale = sx;

                    //避免图片位置超出画布范围
                    if (bitmap.getHeight() * scale + translateY < 0) {
                        // The vertical position is clamped when the box's bottom lies above the
                        // view or its top lies below the view's current height.
                        translateY = 0;
                    }
                    else if (translateY > view.getHeight()) {
                        translateY = view.getHeight();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the scaled size, the native image and the redraw flag stay as they
                // were.
                return;
            }

            scaledWidth = bitmap.getWidth() * scale;
            scaledHeight = bitmap.getHeight() * scale;
            LogUtil.debug(TAG, "======================:" + bitmap.getConfig());
            // Non-ARGB_8888 bitmaps are copied to that format before the native image is built
            // from them.
            if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            }

            LogUtil.debug(TAG, "======================:" + bitmap.getConfig());

            // The previous native image is released first, so each sticker holds at most one id at
            // a time.
            if (iplImageId != 0) {
                Utils.releaseIplImage(iplImageId);
            }
            iplImageId = Utils.create4IplImageByNavImage(new NavImage(bitmap));
            LogUtil.debug(TAG, "======================:" + iplImageId);

            // The next draw writes the text into the new image.
            this.needRedraw = true;
            view.postInvalidate();
        } catch (Exception e) {
            LogUtil.debug(TAG, "onBorderChanged:" + e.getMessage());
        }
    }

    /***
     *
     * @param canvas
     */
    public void draw (Canvas canvas) {
        canvas.setDrawFilter(this.drawFilter);
        // The text is laid out only when flagged; redrawText also swaps bitmap for the native
        // image's bitmap.
        if (needRedraw) {//only change text input or text style
            redrawText();
            needRedraw = false;
        }

        //Set the corresponding scaling ratio on the basis of the base matrix
        drawMatrix.set(baseMatrix);
        // The order matters: scale about the origin, then rotate about the centre of the scaled
        // box, then move by the translation. Because of this, rotation never shifts the centre
        // that computeCorners and the touch code assume.
        drawMatrix.postScale(scale, scale);

        drawMatrix.postRotate(rotateAngle,
                scaledWidth / 2, scaledHeight / 2);

        drawMatrix.postTranslate(translateX, translateY);

        canvas.drawBitmap(bitmap, drawMatrix, null);

        //calculate cornor's coordinate based on rotateAngle
        computeCorners();
        // The corners were just recomputed above, so the border and handles follow the current
        // scale, angle and translation.
        if (selected) {
            //draw border
            Path path = new Path();
            path.moveTo(corners[0], corners[1]);
            path.lineTo(corners[2], corners[3]);
            path.lineTo(corners[4], corners[5]);
            path.lineTo(corners[6], corners[7]);
            path.close();
            canvas.drawPath(path, borderPaint);

            //draw rotate icon
            this.rotateIconX = corners[4];
            // The handle bitmaps are centred on their corners, using integer halves. The stored
            // top-left positions double as hit boxes in onTouchEvent.
            this.rotateIconY = corners[5];
            rotateIconX -= (float)(rotateIconSize / 2);
            rotateIconY -= (float)(rotateIconSize / 2);
            canvas.drawBitmap(rotateIcon, rotateIconX, rotateIconY, null);
            //draw delete icon
            this.deleteIconX = corners[0];
            this.deleteIconY = corners[1];
            deleteIconX -= (float)(deleteIconSize / 2);
            deleteIconY -= (float)(deleteIconSize / 2);
            canvas.drawBitmap(deleteIcon, deleteIconX, deleteIconY, null);

        }
    }

    /**
     * calculate the four corner coordinates based on current scale and rotate
     * angle
     */
    private void computeCorners () {
        // The corners are found in polar form around the box centre, using the half sizes and the
        // half diagonal c.
        float w = (float)scaledWidth / 2;//缩放后的宽的一半
        float h = (float)scaledHeight / 2;

        float x1 = 0;
        float y1 = 0;
        float x2 = 0;
        float y2 = 0;
        float c = FloatMath.sqrt(w * w + h * h);
        // a and b are the directions, in degrees, of the top-left and top-right corners, less the
        // rotation. For w=200 and h=100, b is atan(0.5), about 26.57, and a is about 153.43. At
        // zero rotation corner 0 lands on (translateX, translateY) and corner 1 on
        // (translateX+400, translateY).
        float a = (float)(180 - Math.atan(h / w) * 180 / 3.1415925f);
        float b = (float)(Math.atan(h / w) * 180 / 3.1415925f);
        a -= rotateAngle;
        b -= rotateAngle;

        float[] corner = new float[8];
        // The angle is negated because screen y grows downward, so a positive rotateAngle turns
        // clockwise on screen, the same way Matrix.postRotate does in draw.
        x1 = w + translateX + c * FloatMath.cos(-a * 3.1415925f / 180);
        y1 = h + translateY + c * FloatMath.sin(-a * 3.1415925f / 180);
        corner[0] = x1;
        corner[1] = y1;

        x2 = w + translateX + c * FloatMath.cos(-b * 3.1415925f / 180);
        y2 = h + translateY + c * FloatMath.sin(-b * 3.1415925f / 180);
        corner[2] = x2;
        corner[3] = y2;

        // The third and fourth corners are the first and second reflected through the centre.
        float x3 = w + translateX - c * FloatMath.cos(-a * 3.1415925f / 180);
        float y3 = h + translateY - c * FloatMath.sin(-a * 3.1415925f / 180);
        corner[4] = x3;
        corner[5] = y3;

        float x4 = w + translateX - c * FloatMath.cos(-b * 3.1415925f / 180);
        float y4 = h + translateY - c * FloatMath.sin(-b * 3.1415925f / 180);
        corner[6] = x4;
        corner[7] = y4;

        this.corners = corner;
    }

    /*** 
     * Draw the text
     * 步骤：
     * 1、计算文字大小
     * 2、把文字绘制到bitmap(字体大小适合textRect)上
     * 3、把此bitmap绘制到iplImage对应的边框bitmap上
     */
    private void redrawText () {
        //计算文字大小
        float areaSize = (long)(textBounds.width()
                * textBounds.height());

        // The start size treats each character as a square sharing the text area equally. A
        // 400x100 area with 4 characters gives sqrt(10000)=100. An empty text is sized as one
        // character, so the shrink loop below always starts from a finite size.
        double newAreaW = Math.sqrt(areaSize / Math.max(text.length(), 1));
        // The start size may be too large; the loop below only ever shrinks it.
        textPaint.setTextSize((float)newAreaW);

        // The scratch bitmap covers only the text rectangle, with its size truncated to whole
        // pixels.
        Bitmap textBitmap = Bitmap.createBitmap((int)textBounds.width(),
                (int)textBounds.height(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(textBitmap);
        c.setDrawFilter(drawFilter);
        // StaticLayout wraps the text at the rectangle's width and centres each line, so only the
        // height needs checking.
        StaticLayout layout = new StaticLayout(this.text, textPaint,
                (int)textBounds.width(), Layout.Alignment.ALIGN_CENTER,
                1f, 0, true);

        // The text size drops 1 px at a time until the wrapped height fits the rectangle.
        while (layout.getHeight() > textBounds.height()) {
            textPaint.setTextSize(textPaint.getTextSize() - 1);
            layout = new StaticLayout(this.text, textPaint,
                    (int)textBounds.width(), Layout.Alignment.ALIGN_CENTER,
                    1f, 0, true);
        }

        layout.draw(c);

        // The text is composited only when a native image exists: its bitmap replaces bitmap, and
        // the text is drawn at the rectangle's offset inside it.
        if (iplImageId != 0) {
            bitmap = Utils.getBitmapFrom4IplImage(iplImageId);
            Canvas c2 = new Canvas(bitmap);
            c2.setDrawFilter(drawFilter);
            c2.drawBitmap(textBitmap, textBounds.left, textBounds.top, null);
            textBitmap.recycle();
        }

    }

    public boolean onTouchEvent (MotionEvent event) {
        float ex = event.getX();
        float ey = event.getY();

        // A new gesture can start only on a down in idle mode; later events count only while a
        // mode is active.
        if (mode == STATE_IDLE && event.getAction() == MotionEvent.ACTION_DOWN) {//手指点击
            //判断区域内滑动
            if (selected && (ex >= translateX)
                    & (ex <= translateX + scaledWidth)
                    & (ey >= translateY)
                    & (ey <= translateY + scaledHeight)) {
                // The down time and translation are recorded only when the down falls inside the
                // unrotated box; the tap test on release compares against them.
                downTime = System.currentTimeMillis();
                downX = translateX;
                downY = translateY;
            }
            // rotate area
            if (selected && (ex >= rotateIconX)
                    & (ex <= rotateIconX + rotateIconSize)
                    & (ey >= rotateIconY)
                    & (ey <= rotateIconY + rotateIconSize)) {
                // The rotate handle is tested before delete and the body, so where they overlap it
                // wins.
                mode = STATE_SCALE_ROTATE;
                lastX = ex;
                lastY = ey;
                startX = ex;
                startY = ey;
                startScale = scale;
                return true;
            }

            // delete area
            if (selected && (ex >= deleteIconX)
                    & (ex <= deleteIconX + deleteIconSize)
                    & (ey >= deleteIconY)
                    & (ey <= deleteIconY + deleteIconSize)) {
                // Delete marks the picture unsaved, removes the sticker and clears the view's
                // selection. It returns false and leaves mode idle, so no gesture follows.
                LogUtil.debug(TAG, "#############delete:##########");
                App.pictureInfo.setIsSaved(false);
                view.removeTextItem(this);
                view.notifyEditEnd();
                view.selectedItem = null;
                EventBusHolder.bus.fire(EventType.EN_HIDE_INPUT);
                return false;
            }
            //point in Text area
            if (containsPoint(new PointF(ex, ey))) {
                // The body test uses the rotated corners, unlike the box test above.
                mode = STATE_DRAG;
                selected = true;
                view.selectedItem = this;
                view.notifyItemSelected(position + 1);//PK中，0代表。-1表示无，所以+1
                lastX = ex;
                lastY = ey;
                return true;
            }
            //outside
            else {
                // A down outside the sticker deselects it, ends editing, and falls through to
                // return false.
                LogUtil.debug(TAG, "=================isSeleted:" + selected + ",ex:" + ex + ",ey=" + ey +
                        "====================");
                view.selectedItem = null;
                deselect();
                view.notifyEditEnd();
                view.postInvalidate();
            }

        } else if (mode != STATE_IDLE) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // A release counts as a tap when it comes under 500 ms after the down and the
                // translation moved less than 5 px; a tap asks for the text input.
                upTime = System.currentTimeMillis();
                mode = STATE_IDLE;
                float movingX = downX - translateX;
                float movingY = downY - translateY;

                float distance = FloatMath.sqrt(movingX * movingX + movingY
                        * movingY);
                if ((upTime - downTime) < 500 && distance < 5) {
                    //Click and in small area range
                    EventBusHolder.bus.fire(EventType.EN_SHOW_IUPUT);
                }

                return false;
            }

            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (mode == STATE_DRAG) {//拖动

                    // The sticker moves by the finger's delta since the last event.
                    translateX += ex - lastX;
                    translateY += ey - lastY;

                    // record last x and last y
                    lastX = ex;
                    lastY = ey;

                } else if (mode == STATE_SCALE_ROTATE) {//缩放&旋转
                    // rotate by degree
                    float preRotate = rotateAngle;
                    // The turn is the angle between two vectors from the box centre: to the
                    // previous finger point and to the current one.
                    float preX = lastX;
                    float preY = lastY;
                    float centerW = scaledWidth / 2;
                    float centerH = scaledHeight / 2;
                    float vector1X = preX - (translateX + centerW);
                    float vector1Y = preY - (translateY + centerH);
                    float vector2X = ex - (centerW + translateX);
                    float vector2Y = ey - (centerH + translateY);
                    double MPreTDis = Math.sqrt(vector1X * vector1X + vector1Y
                            * vector1Y);
                    double MTDis = Math.sqrt(vector2X * vector2X + vector2Y
                            * vector2Y);

                    // The cosine comes from the dot product and the direction from the 2D cross
                    // product. For vectors (100,0) and (0,100) the cosine is 0 and the cross
                    // product +10000, which gives about +90 degrees, clockwise on screen.
                    float cosa = (float)((vector1X * vector2X + vector1Y
                            * vector2Y) / (MPreTDis * MTDis));
                    float sina = vector1X * vector2Y - vector1Y
                            * vector2X;

                    float rotateDegree;
                    // A cosine within 1e-6 of 1 counts as no turn, so acos is never given a
                    // rounding result just above 1.
                    if (cosa > 0.999999f && cosa < 1.000001f) {
                        rotateDegree = 0;
                    } else {

                        // radian
                        float r = (float)Math.acos(cosa);
                        // rotate degree
                        rotateDegree = 180 * (sina < 0 ? -r : r) / 3.14f;
                    }
                    this.setRotateAngle(preRotate + rotateDegree);

                    // scale rate
                    float x1 = startX - (translateX + scaledWidth / 2);
                    // The scale is the start scale times the ratio of the finger's current
                    // distance from the centre to its distance at the press. For example, 150 px
                    // against 100 px at a start scale of 0.4 gives 0.6, before clamping.
                    float y1 = startY - (translateY + scaledHeight / 2);
                    float x2 = ex - (translateX + scaledWidth / 2);
                    float y2 = ey - (translateY + scaledHeight / 2);
                    float dis1 = (float)Math.sqrt(x1 * x1 + y1 * y1);
                    float dis2 = (float)Math.sqrt(x2 * x2 + y2 * y2);

                    float c = dis2 / dis1;
                    c = c * startScale;
                    float preW = scaledWidth;
                    float preH = scaledHeight;
                    setScale(c);

                    //缩放后按宽高变化的一半修正位移，保持中心点不变
                    float difX = (scaledWidth - preW) / 2;
                    // A width growing from 400 to 600 moves translateX back by 100.
                    float difY = (scaledHeight - preH) / 2;
                    translateX -= difX;
                    translateY -= difY;

                    // record last x and last y
                    lastX = ex;
                    lastY = ey;
                }

                // Any drag or scale-rotate move marks the picture unsaved.
                App.pictureInfo.setIsSaved(false);
                return true;
            }
        }

        return false;
    }

    //用户旋转时，仅计算角度的变化，scale和translate来控制view
    private void setRotateAngle (float rotate) {
        // Only one full turn is added or removed, so 370 becomes 10. Angles stay within ±360 as
        // long as each step is less than a full turn.
        if (rotate < -360) {
            rotate += 360;
        } else if (rotate > 360) {
            rotate -= 360;
        }
        this.rotateAngle = rotate;
    }

    /*** 
     * set current scale
     * 
     * @param scale
     *            current scale
     */
    private void setScale (float scale) {
        // The scale is clamped to [0.1, 1], so 1.5 becomes 1.0. The scaled size is kept in step
        // here, so code reading scaledWidth must change the scale through this method.
        if (scale > MAX_SCALE) {
            scale = MAX_SCALE;
        } else if (scale < MIN_SCALE) {
            scale = MIN_SCALE;
        }
        this.scale = scale;
        this.scaledWidth = bitmap.getWidth() * scale;
        this.scaledHeight = bitmap.getHeight() * scale;
    }

    /*** 
     * 输入文字，添加到Text中
     * 
     * @param extra
     */
    public void appendText (HashMap<String, Object> extra) {
        if (extra == null) {
            return;
        }

        // The character arrives under the "sChar" key; the first input replaces the placeholder
        // text instead of adding to it.
        String input = (String)extra.get("sChar");
        if(defaultText.equals(text)) {
            text = "";
        }

        text += input;
        LogUtil.debug(TAG, "input text:" + text);
        // The text is laid out at once rather than through needRedraw.
        redrawText();
        view.postInvalidate();
    }

    public void deselect () {
        // Deselecting also asks for the text input to be hidden.
        selected = false;
        EventBusHolder.bus.fire(EventType.EN_HIDE_INPUT);
    }

    /*** 
     * delete 
     * 
     * @param extra
     */
    public void onKeyEvent (HashMap<String, Object> extra) {
        if (extra == null) {
            return;
        }
        // Only a released delete key changes the text; other keys and actions are ignored.
        KeyEvent event = (KeyEvent)extra.get("keyEvent");
        if (event.getAction() == KeyEvent.ACTION_UP
                && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {

            // Backspace is acted on when the key is released, and it removes one character.
            // Deleting down to empty leaves an empty text, which redrawText sizes as one character.
            int len = text.length();
            if (len > 0) {
                text = text.substring(0, len - 1);
                redrawText();
                view.postInvalidate();
            }

        }
    }

    /***
     * 将当前信息(scale+translate)按旋转后的信息(dstW+dstH)换算，
     * 并更新 scale 与 translate
     *
     * 旋转后，图片的w与h以及与裁剪框的比例都会变化，所以要重新计算位置和缩放
     */
    public void rotateLayout (boolean isLeftRotate, float scale, int dstW,
                              int dstH, RectF rectItem) {
        // A left turn of the picture maps a point (x,y) in a WxH view to (y, W-x) in HxW; a right
        // turn maps it to (H-y, x).
        int rotateDegree = isLeftRotate ? -90 : 90;
        //判断isLeftRotate=true,计算的中心点的X,高是原图的Y,反之。且框的宽高进行交换
        float centerX = translateX + scaledWidth / 2;
        // The sticker's centre is mirrored on one axis here and swaps axes below.
        float centerY = translateY + scaledHeight / 2;
        //向左转 则y不变--》X要用宽去额外减
        if (isLeftRotate) {
            centerX = viewWidth - centerX;
        }
        //X转过去了，Y是直接交换
        else {
            centerY = viewHeight - centerY;
        }

        //框的宽高要脱掉padding后才是相对的实际绘制面积
        int tempW = (int)viewWidth;
        // The cached width and height swap to match the turned picture.
        viewWidth = viewHeight;
        viewHeight = tempW;
        // The rectItem fields act as insets taken from each side of the destination size.
        float realDstW = dstW - rectItem.left - rectItem.right;
        float realDstH = dstH - rectItem.top - rectItem.bottom;

        // Each new centre coordinate is the old one as a share of the old view size, scaled to the
        // inset destination. For an 800x600 view, centre (200,150) and a left turn into 600x800,
        // the result is (150, 600).
        float newViewTransX = realDstW / (viewWidth
                / centerY);
        float newViewTransY = realDstH / (viewHeight
                / centerX);

        //设置角度
        setRotateAngle(rotateAngle + rotateDegree);

        //由于按中心点缩放，  传入新的比例，进行原比例的累计乘积，则能模拟按中心点的缩放
        //保留每次变换的缩放
        float curScale = this.scale;
        // The current scale is divided by the given scale, then clamped. For example, 0.5 with 0.8
        // gives 0.625.
        curScale *= (float) (1f / scale);
        setScale(curScale);

        // The box is placed so its new centre lands on the mapped point.
        translateX = newViewTransX - scaledWidth / 2;
        translateY = newViewTransY - scaledHeight / 2;

        // The inset destination size, truncated, becomes the view size that flip and
        // getScaledPosition use later.
        viewHeight = (int)realDstH;
        viewWidth = (int)realDstW;

        computeCorners();

    }

    /*** 
     * Horizontal or vertical mirror
     */
    public void flip (boolean isHorizontal) {

        //计算镜像前的中心点坐标
        float centerX = translateX + (scaledWidth / 2);
        // The box centre is mirrored across the cached view size, so with a width of 800 a centre
        // at 200 moves to 600, and the size stays the same.
        float centerY = translateY + (scaledHeight / 2);

        if (isHorizontal) {//水平镜像
            centerX = viewWidth - centerX;
        }
        else {
            centerY = viewHeight - centerY;
        }

        //计算translate
        translateX = centerX - scaledWidth / 2;
        translateY = centerY - scaledHeight / 2;

        Matrix m = new Matrix();

        //Keep the text area size for mirroring its bounds
        float tempWidth = textBounds.width();
        float tempHeight = textBounds.height();

        if (isHorizontal) {
            m.postScale(-1, 1);
            // Scaling by -1 and then moving by the bitmap size keeps the mirrored pixels inside
            // the bitmap's bounds.
            m.postTranslate(bitmap.getWidth(), 0);

            // The text rectangle is mirrored inside the bitmap: in a 500-wide bitmap, 50..250
            // becomes 250..450.
            textBounds.left = bitmap.getWidth() - textBounds.right;
            textBounds.right = tempWidth + textBounds.left;
        }
        else {
            m.postScale(1, -1);
            m.postTranslate(0, bitmap.getHeight());

            textBounds.top = bitmap.getHeight() - textBounds.bottom;
            textBounds.bottom = tempHeight + textBounds.top;
        }
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), m, false);

        // The native image is mirrored too and replaced by a new id, and the old id is released.
        if (iplImageId != 0) {
            Bitmap temp = Utils.getBitmapFrom4IplImage(iplImageId);
            Bitmap b = Bitmap.createBitmap(temp, 0, 0,
                    temp.getWidth(), temp.getHeight(), m, false);
            Utils.releaseIplImage(iplImageId);
            iplImageId = Utils
                    .create4IplImageByNavImage(new NavImage(b));
        }

        // The corners are recomputed at once, so hit tests match the moved box before the next
        // draw.
        computeCorners();

    }

    /***
     * 获取当前item的bitmap(按比例缩放到指定大小)的iplImage
     * @param srcW
     * @param srcH
     * @return
     */
    public int getScaledImageId (int srcW, int srcH) {
        Matrix m = new Matrix();
        // The ratio is the output size over the cached view size on the tighter axis, times the
        // current scale. For a 1600x1200 output from an 800x600 view at 0.4, it gives 0.8.
        float targetScale = Math.min((float)srcW / viewWidth, (float)srcH
                / viewHeight)
                * this.scale;

        LogUtil.debug(TAG, "【getItemBitmap】: sclae:" + targetScale + "," + "rotateAngle:" + rotateAngle +
                ",borderW:" + bitmap.getWidth() + ",borderH:" + bitmap.getHeight());

        //处理旋转
        m.postRotate(rotateAngle, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // The rotation goes into a new bitmap whose size is the rotated bounding box, turned about
        // the original bitmap's centre.
        Bitmap b = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), m, false);

        //处理缩放
        int iplImage = Utils.create4IplImageByNavImage(new NavImage(b));

        int temp = Utils.scaleIplImage(iplImage, targetScale, targetScale);
        System.out.println("temp:" + temp + ",iplImage:" + iplImage);
        // If scaling gave a new id, the unscaled one is released. The returned id is not stored on
        // this sticker.
        if (temp != iplImage) {
            Utils.releaseIplImage(iplImage);
        }

        LogUtil.debug(TAG, "【getItemBitmap】:bmW:" + b.getWidth()
                + ",bmH:" + b.getHeight());

        b.recycle();
        LogUtil.debug(TAG, "【getItemBitmap】:bm is recycle:" + b.isRecycled()
                + ",iplImageID:" + temp);
        return temp;

    }

    /***
     * get the current item's top-left position scaled to a view of size (rawWidth, rawHeight)
     * @param rawWidth
     * @param rawHeight
     * @return
     */
    public Point getScaledPosition (int rawWidth, int rawHeight) {
        // The smallest x and smallest y over the four corners give the top-left of the rotated
        // box's bounding box, taken from the last computeCorners.
        float[] corner = new float[4];
        corner[0] = corners[0];
        corner[1] = corners[2];
        corner[2] = corners[4];
        corner[3] = corners[6];
        Arrays.sort(corner);
        float[] corner2 = new float[4];
        corner2[0] = corners[1];
        corner2[1] = corners[3];
        corner2[2] = corners[5];
        corner2[3] = corners[7];
        Arrays.sort(corner2);
        float px = corner[0];
        float py = corner2[0];
        // The position is scaled proportionally: x 150 in a 600-wide view becomes 300 in a
        // 1200-wide output.
        int scaledX = (int)(px * rawWidth / viewWidth);
        int scaledY = (int)(py * rawHeight / viewHeight);

        Point p = new Point(scaledX, scaledY);
        LogUtil.debug(TAG, "getPoint p :" + p);

        return p;
    }

    public int getPosition () {
        return this.position;
    }

    /***
     * 重写--》finalize,释放对应的iplImage
     */
    @Override
    protected void finalize () throws Throwable {
        // The native image is released when the sticker is garbage collected.
        super.finalize();
        LogUtil.debug(TAG, "#######finalize########" + iplImageId);
        Utils.releaseIplImage(iplImageId);

    }

    /***
     * 判断给定的点，是否在多边形内部
     * @param point
     * @return
     */
    private boolean containsPoint (PointF point) {
        boolean result = false;

        PointF[] corners = new PointF[4];
        // The corners are truncated to whole pixels before testing.
        corners[0] = new PointF((int)this.corners[0], (int)this.corners[1]);
        corners[1] = new PointF((int)this.corners[2], (int)this.corners[3]);
        corners[2] = new PointF((int)this.corners[4], (int)this.corners[5]);
        corners[3] = new PointF((int)this.corners[6], (int)this.corners[7]);

        // Even-odd ray casting: each edge crossing the horizontal line through the point, to the
        // right of the point, flips the result.
        for (int i = 0; i < corners.length; i++) {
            PointF startPoint = corners[i];
            PointF endPoint = corners[(i + 1) % corners.length];
            // Horizontal edges never cross that line and would divide by zero below.
            if ((startPoint.y == endPoint.y)) {
                continue;
            }

            if (point.y < Math.min(startPoint.y, endPoint.y)) {
                continue;
            }
            // Each edge's y range is half-open, so a vertex shared by two edges is counted once.
            if (point.y >= Math.max(startPoint.y, endPoint.y)) {
                continue;
            }

            // delta is the x offset along the edge at the point's height. In a 0..100 square, the
            // point (50,50) crosses only the right edge at x=100, so it lies inside.
            double delta = (double)((point.y - startPoint.y))
                    * (double)(endPoint.x - startPoint.x)
                    / (double)(endPoint.y - startPoint.y);

            double x = startPoint.x + delta;
            if (x > point.x) {
                result = !result;
            }
        }

        return (result ? true : false);
    }

}
