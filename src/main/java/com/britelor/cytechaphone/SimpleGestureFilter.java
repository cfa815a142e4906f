/*
 * Turns raw touches into swipe and double-tap callbacks. The owning activity must pass every touch
 * to onTouchEvent, which feeds a GestureDetector that calls back into this class. onFling picks
 * the direction from the axis with the larger movement and ignores moves under 100 pixels on both
 * axes. onDoubleTap hands the tap to the listener unchanged.
 */
package com.britelor.cytechaphone;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns the touches an activity passes in into swipes (1 up, 2 down, 3 left, 4 right) and double
 * taps for its listener.
 */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {
	public static final int SWIPE_UP = 1;
	public static final int SWIPE_DOWN = 2;
	public static final int SWIPE_LEFT = 3;
	public static final int SWIPE_RIGHT = 4;
	private static final int SWIPE_MIN_DISTANCE = 100;

	public interface SimpleGestureListener {
		void onSwipe(int direction);

		void onDoubleTap();
	}

	private final GestureDetector detector;
	private final SimpleGestureListener listener;

	public SimpleGestureFilter(Activity context, SimpleGestureListener sgl) {
		detector = new GestureDetector(context, this);
		listener = sgl;
	}

	public void onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// The framework can pass a null first event when it did not see the down touch, so no
		// direction can be worked out.
		if (e1 == null) return false;
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		// Only the larger axis counts: dx 80 and dy 90 is ignored, while dx -500 and dy 40 passes.
		if (Math.max(Math.abs(dx), Math.abs(dy)) < SWIPE_MIN_DISTANCE) return false;
		// A tie goes vertical: dx -150 and dy -150 reports SWIPE_UP.
		if (Math.abs(dx) > Math.abs(dy)) listener.onSwipe(dx < 0 ? SWIPE_LEFT : SWIPE_RIGHT);
		else listener.onSwipe(dy < 0 ? SWIPE_UP : SWIPE_DOWN);
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		listener.onDoubleTap();
		return true;
	}
}
