/*
 * Turns touches on a view into left and right swipe callbacks by passing every event to a
 * GestureDetector. A fling counts as a swipe when it moves more horizontally than vertically,
 * covers more than 100 pixels and is faster than 100 pixels per second. Subclasses override
 * onSwipeRight and onSwipeLeft, which do nothing here.
 */
package com.telvinor.android.externals;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/** Reports horizontal flings over a view as swipes. */
public class OnSwipeTouchListener implements View.OnTouchListener {

    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;

    protected GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector go on to see the rest of the gesture
                // and report the fling.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The detector can report a fling without the starting event, and then no distance
                // can be measured.
                if (e1 == null) {
                    return false;
                }
                float distanceX = e2.getX() - e1.getX();
                // For example, dx -150, dy 40 and velocityX -800 pass every check and call
                // onSwipeLeft.
                if (Math.abs(distanceX) > Math.abs(e2.getY() - e1.getY())
                        && Math.abs(distanceX) > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
                    if (distanceX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }
}
