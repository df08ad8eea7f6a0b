/*
 * Feeds every touch event to a GestureDetector whose listener sorts a fling by comparing its start
 * and end points, then calls one of four empty hooks. onDown claims every gesture, so onTouch
 * returns true from the down event on, and the view keeps receiving the sequence until the fling
 * arrives.
 */
package com.zalratia.StandardsApp.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that reports flings as swipes in one of four directions. Subclasses override
 * the onSwipe hooks they need; onTouch may be overridden and then called through super.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    /**
     * The distance is in pixels and the velocity in pixels per second, as GestureDetector reports
     * them. Neither is scaled by screen density, so on a denser screen a physically shorter swipe
     * clears them.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    /**
     * Holds gesture state across the events of one touch sequence, so events from different views
     * fed to one instance would mix.
     */
    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        this.gestureDetector = new GestureDetector(context, new GestureListener());
    }

    /**
     * The hooks run from inside onTouch, on the thread that delivers the view's touch events.
     */
    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return this.gestureDetector.onTouchEvent(event);
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // the gesture must be claimed at the down event to receive the fling
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The platform may pass a null start event; returning false reports the fling as
            // unhandled instead of throwing on getX.
            if (e1 == null || e2 == null) {
                return false;
            }

            // A positive diffX means rightward and a positive diffY downward, since screen y grows
            // down the screen.
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();

            // the larger movement decides between a horizontal and a vertical swipe
            if (Math.abs(diffX) > Math.abs(diffY)) {
                // Example: from (10,50) to (160,80) at velocityX 900, |150| beats |30|, so the
                // fling is horizontal; 150 > 100 and 900 > 100, and diffX is positive, so
                // onSwipeRight runs. Equal magnitudes fall to the vertical branch.
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    return true;
                }
            } else {
                if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffY > 0) {
                        onSwipeBottom();
                    } else {
                        onSwipeTop();
                    }
                    return true;
                }
            }
            // Reached when the chosen axis misses either threshold; the other axis is never tried,
            // so a short diagonal fling reports nothing.
            return false;
        }
    }
}
