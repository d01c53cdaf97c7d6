/*
 * Feeds the touch events of the view it is set on into a GestureDetector and turns a fling into
 * one of four callbacks. The fling's dominant axis picks horizontal or vertical. The travel along
 * that axis must reach SWIPE_DISTANCE and the velocity along it SWIPE_VELOCITY. The callbacks do
 * nothing unless overridden.
 */
package com.bradaza.securekeyboard.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Detects flings on the view that creates it, at least 100 px long and 100 px/s fast, and reports
 * their direction to the onSwipe methods, which subclasses override.
 */
public class SwipeTouchListener implements View.OnTouchListener {
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;
    private final GestureDetector mGestureDetector;

    public SwipeTouchListener(View pView) {
        mGestureDetector = new GestureDetector(pView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent pEvent) {
                // Claiming the down event makes onTouch return true for it; otherwise the view
                // stops passing this gesture's later events and no fling is ever seen.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent pStart, MotionEvent pEnd, float pVelocityX, float pVelocityY) {
                // The start event can be null when the detector missed the down event.
                if (pStart == null) {
                    return false;
                }
                float lDx = pEnd.getX() - pStart.getX();
                float lDy = pEnd.getY() - pStart.getY();
                // Example: dx 150 and dy -40 is horizontal, and with velocityX at least 100 it is
                // a right swipe; a tie goes to the vertical branch.
                if (Math.abs(lDx) > Math.abs(lDy)) {
                    // Distance and speed are compared in raw pixels and pixels per second, not
                    // density-scaled.
                    if (Math.abs(lDx) < SWIPE_DISTANCE || Math.abs(pVelocityX) < SWIPE_VELOCITY) {
                        return false;
                    }
                    if (lDx > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                } else {
                    if (Math.abs(lDy) < SWIPE_DISTANCE || Math.abs(pVelocityY) < SWIPE_VELOCITY) {
                        return false;
                    }
                    if (lDy > 0) {
                        onSwipeBottom();
                    } else {
                        onSwipeTop();
                    }
                }
                // True marks the fling as handled.
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View pView, MotionEvent pEvent) {
        return mGestureDetector.onTouchEvent(pEvent);
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }
}
