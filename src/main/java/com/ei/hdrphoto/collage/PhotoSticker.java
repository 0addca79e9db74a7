/*
 * Holds one collage sticker: a bitmap placed by an offset, a clamped scale and a rotation about
 * its centre. draw rebuilds the transform every frame and paints the bitmap and border. For the
 * selected sticker it also paints a highlight and a corner handle. It caches the border corners
 * and the handle position that handleTouch hit-tests, so touches are ignored until the first draw.
 * handleTouch runs a small state machine: a down on the selected sticker's handle starts
 * rotate-and-scale, a down inside the border starts a drag and selects the sticker, moves apply
 * the change and an up returns to idle; getState and setState copy the transform as six floats,
 * and animateTo hands a target to a StickerTween.
 */
package com.ei.hdrphoto.collage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.FloatMath;
import android.view.MotionEvent;

import com.ei.hdrphoto.R;
import com.ei.hdrphoto.cache.DrawingUtil;

public final class PhotoSticker
{
	//the transformation matrix for the bitmap
	private Matrix matrix, savedMatrix;
	
	//the bitmap to be drawn
	Bitmap bitmap;
	
	//rotation and translation of bitmap
	float rotation, offsetX, offsetY, scaledWidth, scaledHeight;
	/**
	 * downX, downY and downScale record the handle touch-down, so a rotate gesture scales relative
	 * to where it began; lastX and lastY hold the previous touch point.
	 */
	private float scale, downScale, lastX, lastY, downX, downY;
	
	//modes that show that touchmode
	private static int modeIdle = 0, modeDrag = 1, modeRotate = 2;
		
	/**
	 * setScale clamps into [minScale, maxScale]; setTransform and StickerTween overwrite maxScale
	 * with 0.8 × view width / bitmap width before scaling.
	 */
	public float maxScale = 0.7f;
	public float minScale = 0.1f;

	
	//current touch mode
	private int touchMode;
	
	private Paint borderPaint = null, highlightPaint = null, guidePaint;
		
	//highlight indicator
	public static PhotoSticker selected;
	/**
	 * Supplies the resources for the handle, the width used for maxScale and the canvas size used
	 * for drag limits.
	 */
	CollageLayoutView view;
	
	/**
	 * Shared by every sticker and decoded once by the first constructor; handleSize is its width
	 * and serves as both sides of the square hit box around the handle.
	 */
	public static Bitmap handleBitmap;
	private static int handleSize;
		
	/**
	 * Top-left of the handle bitmap as last drawn; handleTouch tests against these values.
	 */
	private float handleLeft, handleTop;
	
	public PhotoSticker(CollageLayoutView view)
	{
		this.view = view;
		
		if(handleBitmap == null)
		{
			handleBitmap = BitmapFactory.decodeResource(view.getResources(), R.drawable.stickerhandle);
			handleSize = handleBitmap.getWidth();
		}
		
		//initialize the guide paint
	    guidePaint = new Paint();
	    
	    guidePaint.setColor(Color.RED);
	    guidePaint.setStrokeWidth(3);
	
	    //initialize matrix
		matrix = new Matrix();
		savedMatrix = new Matrix();
		
	    //initialize border paint
	    borderPaint = new Paint();
	    borderPaint.setAntiAlias(true);
	    borderPaint.setColor(Color.WHITE);
	    borderPaint.setStyle(Style.STROKE);
	    borderPaint.setFlags( Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	    borderPaint.setStrokeWidth(6);
	    
	    //initialize highlight paint
	    highlightPaint = new Paint();
	    highlightPaint.setAntiAlias(true);
	    highlightPaint.setColor(Color.BLUE);
	    highlightPaint.setAntiAlias(true);
	    highlightPaint.setAlpha(90);
	    highlightPaint.setFlags( Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	    highlightPaint.setStyle(Style.STROKE);
	    highlightPaint.setStrokeWidth(4);
	}

	public final void draw(Canvas canvas)
	{
		if(bitmap == null || CollageActivity.instance == null)
			return;
		
		//transform the bitmap
		matrix.set(savedMatrix);
		// Scale first, then rotate about the centre of the scaled bitmap, then move to the offset;
		// the pivot is in scaled coordinates, so this order keeps the rotation about the sticker's
		// own middle.
		matrix.postScale(scale, scale);
		matrix.postRotate(rotation, scaledWidth / 2, scaledHeight / 2);
		matrix.postTranslate(offsetX, offsetY);
		
		//draw the bitmap
		canvas.drawBitmap(bitmap, matrix, null);
		
		final float halfWidth = scaledWidth / 2;
		final float halfHeight = scaledHeight / 2;
		
		// Corner points are computed about this centre plus the offset; cornerDistance is the
		// half-diagonal shortened by 4 px per axis so the highlight and handle sit inside the
		// border, e.g. a 200×100 sticker gives sqrt(96² + 46²) ≈ 106.5.
		float centerX = halfWidth;
		float centerY = halfHeight;
				
		//handle and highlight corners, a little inside the border
		float cornerDistance = FloatMath.sqrt(( (centerX - 2 - 2)*(centerX - 2 - 2) + (centerY - 2 - 2)*(centerY - 2 - 2)));
		// With y pointing down, atan(centerY / centerX) in degrees is the angle from centre to a
		// corner; feeding 180 minus it, and it, into cos and sin of the negated angle yields the
		// top-left and top-right corners at zero rotation.
		float borderToLeftAngle = (float)(180 - (((Math.atan(centerY / centerX)) * 180) / 3.1415925F));
		float borderToRightAngle = (float)(((Math.atan(centerY / centerX)) * 180) / 3.1415925F);
		//display the handle
		
		float handleAngle1 = borderToLeftAngle - rotation;
		// Subtracting rotation from an angle turns the resulting point clockwise on screen by that
		// many degrees, the same direction as postRotate above.
		float handleAngle2 = borderToRightAngle - rotation;
		
		// Subtracting the top-left vector puts the handle on the opposite, bottom-right corner of
		// the inner rectangle; half the handle size is then taken off so the bitmap is centred on
		// that corner.
		handleLeft = offsetX + centerX - (cornerDistance * FloatMath.cos( (-handleAngle1 * 3.1415925F) / 180 ));
		handleTop = offsetY + centerY - (cornerDistance * FloatMath.sin( (-handleAngle1 * 3.1415925F) / 180 ));

		handleLeft -= handleSize / 2;
		handleTop -= handleSize / 2;
		
		// The border uses only 2 px of inset per axis, so it lies just outside the highlight.
		float borderDistance = FloatMath.sqrt(( (centerX - 2)*(centerX - 2) + (centerY - 2)*(centerY - 2)));

		borderToLeftAngle -= rotation;
		borderToRightAngle -= rotation;
		
		// These corners are kept in a field and are what handleTouch hit-tests, so a sticker
		// ignores touches until it has been drawn once.
		corners = computeCorners(centerX, centerY, borderDistance, borderToLeftAngle, borderToRightAngle);
		
		canvas.drawPath(DrawingUtil.createBoundingPath(corners), DrawingUtil.createPaint());
		
		Path borderPath = new Path();
		
		borderPath.moveTo(corners[0], corners[1]);
		borderPath.lineTo(corners[2], corners[3]);
		borderPath.lineTo(corners[4], corners[5]);
		borderPath.lineTo(corners[6], corners[7]);
		borderPath.close();
		
		canvas.drawPath(borderPath, borderPaint);

		// The same angles with the smaller distance give the highlight rectangle, whose
		// bottom-right corner is the handle position.
		float[] cornerPoints = computeCorners(centerX, centerY, cornerDistance, borderToLeftAngle, borderToRightAngle);

		
		// Only the selected sticker shows the highlight and handle, but handleLeft and handleTop
		// are refreshed for every sticker on each draw.
		if(selected == this)
		{
			Path highlightPath = new Path();
			
			highlightPath.moveTo(cornerPoints[0],cornerPoints[1]);
			highlightPath.lineTo(cornerPoints[2],cornerPoints[3]);
			highlightPath.lineTo(cornerPoints[4],cornerPoints[5]);
			highlightPath.lineTo(cornerPoints[6],cornerPoints[7]);
			highlightPath.close();
			
			canvas.drawPath(highlightPath, highlightPaint);
				
			canvas.drawBitmap(handleBitmap, handleLeft, handleTop, null);
		}
    }
	
	/**
	 * Returns four x,y pairs ordered top-left, top-right, bottom-right, bottom-left at zero
	 * rotation; the last two are the first two reflected through the centre, which works because a
	 * rectangle is symmetric about it.
	 */
	private float[] computeCorners(float centerX, float centerY, float cornerDistance, float borderToLeftAngle, float borderToRightAngle)
	{
		float[] corners = new float[8];
		
	    corners[0] = offsetX + centerX + (cornerDistance * FloatMath.cos((-borderToLeftAngle * 3.1415925F) / 180));
	    corners[1] = offsetY + centerY + (cornerDistance * FloatMath.sin((-borderToLeftAngle * 3.1415925F) / 180));
	    corners[2] = offsetX + centerX + (cornerDistance * FloatMath.cos((-borderToRightAngle * 3.1415925F) / 180));
	    corners[3] = offsetY + centerY + (cornerDistance * FloatMath.sin((-borderToRightAngle * 3.1415925F) / 180));
	    corners[6] = offsetX + centerX - (cornerDistance * FloatMath.cos((-borderToRightAngle * 3.1415925F) / 180));
	    corners[7] = offsetY + centerY - (cornerDistance * FloatMath.sin((-borderToRightAngle * 3.1415925F) / 180));
	    corners[4] = offsetX + centerX - (cornerDistance * FloatMath.cos((-borderToLeftAngle * 3.1415925F) / 180));
	    corners[5] = offsetY + centerY - (cornerDistance * FloatMath.sin((-borderToLeftAngle * 3.1415925F) / 180));
	    
	    return corners;
	}
	
	//used to test touch correctness
	private float[] corners;
	
	/**
	 * A single wrap of 360 is applied, so values from -720 to 720 land in [-360, 360], e.g. 370
	 * becomes 10 and -400 becomes -40.
	 */
	final void setRotation(float theta)
	{
		//normalize the angle for math
		if(theta < -360)
			theta += 360;
		else if (theta > 360)
			theta -= 360;
		
		this.rotation = theta;
	}
		
	public final float getRotation()
	{
		return rotation;
	}
	
	public final void setBitmap(Bitmap pix)
	{
		bitmap = pix;
	}
	
	public final Bitmap getBitmap()
	{
		return bitmap;
	}
	
	/**
	 * x and y become the offset directly; scaleX and scaleY are a target width and height in
	 * pixels, and the smaller ratio to the bitmap size is used so the bitmap fits that box with
	 * its aspect kept, e.g. a 400×200 bitmap into 200×200 gives min(0.5, 1.0) = 0.5; needs a
	 * bitmap set first.
	 */
	public final void setTransform(float x, float y, float scaleX, float scaleY, float theta)
	{
		this.offsetX = x;
		this.offsetY = y;
		
		if(theta < -180)
			theta += 360;
		else if(theta >= 180)
			theta -= 360;
		
		float scale1 = scaleX / bitmap.getWidth();
		float scale2 = scaleY / bitmap.getHeight();
		
		//recalculate the maximum scale
		maxScale = ((float)view.getWidth() / (float)bitmap.getWidth()) * 0.8F;
		
		// maxScale is refreshed just before this because setScale clamps against it.
		setScale(Math.min(scale1, scale2));
		
		setRotation(theta);
	}
	
	/**
	 * Clamps before storing, then derives scaledWidth and scaledHeight, which draw, the drag
	 * limits and the rotate pivot all read; e.g. maxScale 0.7 and p = 0.9 on a 400 px wide bitmap
	 * give scale 0.7 and width 280.
	 */
	public final void setScale(float p)
	{
		if(p > maxScale)
			p = maxScale;
		else if(p < minScale)
			p = minScale;
		
		scale = p;
		
		//estimate the new scaled width and height
		scaledWidth = bitmap.getWidth() * scale;
		scaledHeight = bitmap.getHeight() * scale;
	}
	
	public final float getScale()
	{
		return scale;
	}
	
	public final float[] getPosition()
	{
		return new float[] { offsetX, offsetY };
	}
	
	/**
	 * x and y are the target offset and sx, sy the target width and height in pixels; rotation is
	 * wrapped once into [-180, 180) and the tween starts from the sticker's current values.
	 */
	public final void animateTo(float x, float y, float sx, float sy, float rotation)
	{
		float normalizedRotation = rotation;
		
		if(rotation < -180)
			normalizedRotation += 360;
		else if(rotation >= 180)
			normalizedRotation -= 360;	
		
		StickerTween tween = new StickerTween(this, x, y, sx, sy, normalizedRotation);
	    
		CollageActivity.instance.getUiHandler().post(tween);
	}
	
	/**
	 * Returns true when this sticker takes the event; a down is checked against the handle before
	 * the border, so the selected sticker's handle wins even where it reaches past the border.
	 */
	public final boolean handleTouch(MotionEvent event)
	{
		if(this.corners == null)
			return false;
		
		float x = event.getX();
		float y = event.getY();
		
		if(touchMode == modeIdle && event.getAction() == MotionEvent.ACTION_DOWN)
		{
			//the handle was touched
			boolean inHandle = (x >= handleLeft & x <= (handleLeft + handleSize)) & (y >= handleTop && y <= (handleTop + handleSize));
			
			// The handle counts only for the already selected sticker, using the square placed by
			// the last draw.
			if(selected == this && inHandle)
			{
				touchMode = modeRotate;
				this.lastX = x;
				this.lastY = y;
				
				downX = x;
				downY = y;
				// Saving the scale at touch down lets each move set scale from this base times a
				// distance ratio instead of compounding move by move.
				downScale = scale;
				
				CollageView.markUnsaved();
				
				return true;
			}
	
			// Corners and the touch point are truncated to whole pixels before the crossing test.
			PointF polygonCorners[] = new PointF[4];
	        
	        polygonCorners[0] = new PointF((int)corners[0], (int)corners[1]);
	        polygonCorners[1] = new PointF((int)corners[2], (int)corners[3]);
	        polygonCorners[2] = new PointF((int)corners[4], (int)corners[5]);
	        polygonCorners[3] = new PointF((int)corners[6], (int)corners[7]);
	               
	        if(isPointInPolygon(new PointF((int)x, (int)y), polygonCorners))
	        {
	          	touchMode = modeDrag;
	          	// Starting a drag also makes this the selected sticker, which moves the highlight
	          	// and handle to it.
	          	selected = this;
	          
	          	this.lastX = x;
	          	this.lastY = y;
	          	
	          	CollageView.markUnsaved();
	          	
	            return true;
	        }
		}
		else if(touchMode != modeIdle)
		{
			//check for the up button
			if(event.getAction() == MotionEvent.ACTION_UP)
			{
				// An up ends either gesture; actions other than up and move fall through to false
				// and keep the current mode.
				this.touchMode = modeIdle;				
				return true;
			}
			
			//move the object
			else if(event.getAction() == MotionEvent.ACTION_MOVE)
			{
				if(touchMode == modeDrag)
				{
					float newPositionX = offsetX + (x - this.lastX);
					float newPositionY = offsetY + (y - this.lastY);
					
					// A move is accepted only while at least a third of the scaled size stays on
					// the canvas on each axis, e.g. width 300 on a 1000 px canvas allows x from
					// -200 to 900; a rejected move leaves lastX and lastY unchanged, so the next
					// move is measured from the last accepted point.
					if(newPositionX >= (-(bitmap.getWidth() * scale) * 2/3) && (newPositionX + bitmap.getWidth() * scale / 3) <= view.getCanvasWidth() &&
							newPositionY >= (-(bitmap.getHeight() * scale) * 2/3) && (bitmap.getHeight() * scale / 3) + newPositionY <= view.getCanvasHeight())
					{
						this.offsetX += x - this.lastX;
					    this.offsetY += y - this.lastY;
					    
					    this.lastX = x;
					    this.lastY = y;
					}
				}
				
				else if(touchMode == PhotoSticker.modeRotate)
				{			
					float oldRotation = this.rotation;
					
					// The angle is measured between the previous and the new touch point as seen
					// from the sticker centre.
					float ax = lastX;
					float ay = lastY;
					
					float midX = scaledWidth / 2.0F;
					float midY = scaledHeight / 2.0F;
					
					//rotation
					float v1 = (ax - (offsetX + midX)) * (x - (offsetX + midX)) + (ay - (offsetY + midY)) * (y - (offsetY + midY));
					// v1 is the dot product of the two centre-to-touch vectors and v2 the first
					// one's length, so cosval is the cosine of the angle swept; val is their cross
					// product, whose sign gives the direction.
					double v2 = Math.sqrt((ax - (offsetX + midX)) * (ax - (offsetX + midX)) + (ay - (offsetY + midY)) * (ay - (offsetY + midY)));
					float cosval = (float)(v1 / (v2 * Math.sqrt((x - (offsetX + midX)) * (x - (offsetX + midX)) + (y - (offsetY + midY)) * (y - (offsetY + midY)))));
					float val = (ax - (offsetX + midX)) * (y - (offsetY + midY)) - (ay - (offsetY + midY)) * ((x - (offsetX + midX)));
					
					float degree = 0;
					
					// Values within 1e-6 of 1 count as no rotation, which also keeps rounding just
					// above 1 away from acos, where it would give NaN.
					if(cosval > 0.999999f && cosval < 1.000001f)
						degree = 0.0f;
					else
					{
						float radian = (float)Math.acos(cosval);
						
						if(val < 0)
							radian = -radian;
						
						degree = (180*radian)/3.14f;
					}
					
					// Rotation is incremental: the angle swept since the previous move is added to
					// the current rotation.
					setRotation(degree + oldRotation);
					
					//scale by the distance to the center compared to the touch down point
					float downDx = downX - (offsetX + (scaledWidth / 2.0F));
					// Scale follows distance from the current centre, e.g. a touch down 100 px
					// away that is now 150 px away gives factor 1.5, so downScale 0.4 becomes 0.6
					// before clamping.
					float downDy = downY - (offsetY + (scaledHeight / 2.0F));
					float moveDx = x - (offsetX + (scaledWidth / 2.0F));
					float moveDy = y - (offsetY + (scaledHeight / 2.0F));
					
					float oldLength = (float)Math.sqrt(downDx * downDx + downDy * downDy);
					
					float newLength = (float)Math.sqrt(moveDx * moveDx + moveDy * moveDy);
					
					float scaleFactor = (newLength / oldLength);

					float beforeWidth = scaledWidth;
					float beforeHeight = scaledHeight;
					
					setScale(downScale * scaleFactor);
					
					// Moving the offset back by half the size change keeps the centre fixed, e.g.
					// width 200 to 300 shifts offsetX by -50.
					offsetX -= (scaledWidth - beforeWidth) / 2.0F;
					offsetY -= (scaledHeight - beforeHeight) / 2.0F;
					
					this.lastX = x;
					this.lastY = y;				
				}
				
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns offset x, offset y, scale, rotation, scaled width and scaled height, the six-float
	 * layout setState reads.
	 */
	public final float[] getState()
	{
		return new float[] { this.offsetX, this.offsetY, this.scale, this.rotation, this.scaledWidth, this.scaledHeight };
	}
	
	/**
	 * Reads snapshot number stepCount from a flat array of six-float blocks, e.g. stepCount 2 uses
	 * indices 12 to 17; values are stored as given, without clamping or recomputing the scaled
	 * size.
	 */
	public final void setState(float[] data, int stepCount)
	{
		this.offsetX = data[stepCount * 6];
		this.offsetY = data[stepCount * 6 + 1];
		this.scale = data[stepCount * 6 + 2];
		this.rotation = data[stepCount * 6 + 3];
		this.scaledWidth = data[stepCount * 6 + 4];
		this.scaledHeight = data[stepCount * 6 + 5]; 
	}
	
	/**
	 * Ray casting: counts polygon edges crossing a horizontal ray running right from the point,
	 * and an odd count means inside; e.g. for a unit square and (0.5, 0.5) only the right edge
	 * counts, giving 1.
	 */
	private static boolean isPointInPolygon(PointF point, PointF[] polyPoints) 
	{
        int crossings = 0;
        
        for(int i = 0; i < polyPoints.length; i++)
        {
            PointF cur = polyPoints[i];
            PointF next = polyPoints[(i+1)%polyPoints.length];
            
            // Horizontal edges never cross a horizontal ray, and skipping them also avoids
            // dividing by zero below.
            if(cur.y == next.y)
                continue;
            
            if(point.y < Math.min(cur.y, next.y))
            	continue;
            
            // The half-open range [min, max) counts a vertex shared by two edges only once.
            if(point.y >= Math.max(cur.y, next.y))
            	continue;
            
            // Linear interpolation along the edge gives where it meets the ray's line.
            double x = (double)(point.y - cur.y) * (double)(next.x - cur.x) / (double)(next.y - cur.y) + cur.x;
            
            if(x > point.x)
                crossings++;
        }
        
        return (crossings % 2 == 1);
   }
}
