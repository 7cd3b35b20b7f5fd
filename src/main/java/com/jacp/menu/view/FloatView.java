/*
 * Drags a window-manager window. Touch-down records the finger's raw screen point and the window's
 * x and y. Each move or lift sets x and y to those values plus the finger's travel and applies
 * them with updateViewLayout, using the params object the application shares.
 */
package com.jacp.menu.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;

import solvinix.com.SmApplication;

/**
 * The floating window RingCall adds to the WindowManager; a drag moves the window.
 */
public class FloatView extends LinearLayout {
	private WindowManager windowManager = null;
	private WindowManager.LayoutParams windowManagerParams = null;
	// raw touch point and window position when the drag began
	private float mStartX, mStartY;
	/**
	 * Window position at touch-down. Offsets are added to these, not to the live x and y, so
	 * nothing accumulates: start x 100 and a finger moving from 50 to 80 give x = 130.
	 */
	private int mParamX, mParamY;

	public FloatView(Context context) {
		super(context);
		windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		windowManagerParams = ((SmApplication) context.getApplicationContext()).getWindowParams();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartX = event.getRawX();
			mStartY = event.getRawY();
			mParamX = windowManagerParams.x;
			mParamY = windowManagerParams.y;
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			windowManagerParams.x = mParamX + (int) (event.getRawX() - mStartX);
			windowManagerParams.y = mParamY + (int) (event.getRawY() - mStartY);
			windowManager.updateViewLayout(this, windowManagerParams);
			break;
		}
		return true;
	}
}
