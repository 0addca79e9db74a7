/*
 * Turns touches on the shift view into changes of the ShiftViewCenter's parameters. A first finger
 * enters drag mode (touchMode 1), recording the touch point and current centre so moves set the
 * centre by offset. A second finger enters pinch mode (touchMode 2) when pointers are over 10 px
 * apart, recording radii, spacing and angle so moves resize and rotate relative to the pinch
 * start. Lifting the last finger requests a render at the fragment's current strength and
 * schedules the marker hide.
 */
package com.ei.hdrphoto.widget;

import android.view.MotionEvent;
import android.view.View;

final class ShiftTouchListener implements View.OnTouchListener {

    final ShiftViewCenter center;

    ShiftTouchListener(ShiftViewCenter center) {
        this.center = center;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            // Cancels a pending or running fade so the marker stays visible while touched.
            center.finishHide();
            center.startPoint.set(event.getX(), event.getY());
            center.firstTouch.set(center.shiftParam.centerX,
                    center.shiftParam.centerY);
            // drag mode
            center.touchMode = 1;
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            // remember radii, pointer positions and angle at the start of the pinch
            center.secondTouch.set(center.shiftParam.radius1,
                    center.shiftParam.radius2);
            center.anchorStart.set(event.getX(0), event.getY(0));
            center.anchorEnd.set(event.getX(1), event.getY(1));
            center.baseDegree = center.shiftParam.degree;

            // Spacing of 10 px or less leaves touchMode unchanged, so moves are not treated as a
            // pinch.
            center.scaleFactor = ShiftViewCenter.spacing(event);
            if (center.scaleFactor > 10f) {
                // zoom mode
                center.touchMode = 2;
            }
            break;
        case MotionEvent.ACTION_POINTER_UP:
            // Mode 0 makes further moves by the remaining finger do nothing until a new gesture
            // starts.
            center.touchMode = 0;
            center.secondTouch.set(center.shiftParam.radius1,
                    center.shiftParam.radius2);
            break;
        case MotionEvent.ACTION_UP:
            // Clearing shiftAll makes ShiftTask take its non-whole-image filter path for the
            // release render.
            center.shiftParam.shiftAll = false;
            center.shiftParam.strength = center.fragment.currentRadius();
            center.requestDraw();
            center.scheduleHide();
            break;
        case MotionEvent.ACTION_MOVE:
            if (center.touchMode == 1) {
                // single finger: drag the center
                final float deltaX = event.getX() - center.startPoint.x;
                final float deltaY = event.getY() - center.startPoint.y;
                center.shiftParam.centerX = (int) (center.firstTouch.x + deltaX);
                center.shiftParam.centerY = (int) (center.firstTouch.y + deltaY);

                // The centre is kept within the bounds size: with bounds 800 wide, a drag to 850
                // becomes 800 and to -5 becomes 0.
                if (center.shiftParam.centerX < 0) {
                    center.shiftParam.centerX = 0;
                } else if (center.shiftParam.centerX > center.bounds.right
                        - center.bounds.left) {
                    center.shiftParam.centerX = (int) (center.bounds.right - center.bounds.left);
                }

                if (center.shiftParam.centerY < 0) {
                    center.shiftParam.centerY = 0;
                } else if (center.shiftParam.centerY > center.bounds.bottom
                        - center.bounds.top) {
                    center.shiftParam.centerY = (int) (center.bounds.bottom - center.bounds.top);
                }

                // The first move over 2 px in total switches to the shiftAll preview and triggers
                // one render; later moves only invalidate.
                if (!center.shiftParam.shiftAll
                        && Math.abs(deltaX) + Math.abs(deltaY) > 2) {
                    center.shiftParam.shiftAll = true;
                    center.requestDraw();
                }
            } else if (center.touchMode == 2) {
                // two fingers: resize and rotate
                float newDist = ShiftViewCenter.spacing(event);
                if (newDist > 10f) {
                    // Each radius grows by half the spacing change: 200 px to 260 px gives 30, so
                    // radii 50 and 80 become 80 and 110. The change applies only while radius1
                    // stays above 10 and at most maxRadius.
                    final int deltaD = (int) (newDist - center.scaleFactor) / 2;

                    if (center.secondTouch.x + deltaD <= center.maxRadius
                            && center.secondTouch.x + deltaD > 10) {
                        center.shiftParam.radius1 = center.secondTouch.x
                                + deltaD;
                        center.shiftParam.radius2 = center.secondTouch.y
                                + deltaD;
                    }

                    if (center.clickListener != null) {
                        center.clickListener.onClick(null);
                    }

                    float deltaX = event.getX() - center.startPoint.x;
                    float deltaY = event.getY() - center.startPoint.y;

                    if (!center.shiftParam.shiftAll && Math.abs(deltaD) > 2) {
                        center.shiftParam.shiftAll = true;
                        center.requestDraw();
                    }
                }

                // Rotation runs even when spacing is 10 px or less, and is relative to the angle
                // at pinch start. Results past ±180 are shifted by 180, e.g. 200 becomes 20.
                float newDegree = center.angleBetween(event);
                center.shiftParam.degree = (int) (newDegree + center.baseDegree);

                if (center.shiftParam.degree > 180) {
                    center.shiftParam.degree -= 180;
                } else if (center.shiftParam.degree < -180) {
                    center.shiftParam.degree += 180;
                }
            }
            break;
        }

        // Every action, handled or not, redraws the marker and is consumed.
        center.postInvalidate();
        return true;
    }

}
