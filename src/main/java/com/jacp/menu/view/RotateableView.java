/*
 * Draws the drawable from its styled attributes, turned by a fixed angle about the view's centre.
 * It measures to the drawable's intrinsic size within the parent's spec. onDraw stretches the
 * drawable over the whole view inside a saved canvas, so the turn does not reach later drawing.
 */
package com.jacp.menu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import solvinix.com.R;

/**
 * Draws its "background" attribute turned by "rotateDegrees" about its centre.
 */
public class RotateableView extends View {
	private Drawable mDrawable;
	private float mDegrees;

	public RotateableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.bill);
		mDegrees = a.getFloat(R.styleable.bill_rotateDegrees, 0);
		mDrawable = a.getDrawable(R.styleable.bill_background);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = mDrawable == null ? 0 : mDrawable.getIntrinsicWidth();
		int h = mDrawable == null ? 0 : mDrawable.getIntrinsicHeight();
		// An intrinsic size of -1, which drawables without a fixed size report, becomes 0 here;
		// having no drawable also measures 0.
		setMeasuredDimension(resolveSize(Math.max(w, 0), widthMeasureSpec),
				resolveSize(Math.max(h, 0), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mDrawable == null)
			return;
		canvas.save();
		canvas.rotate(mDegrees, getWidth() / 2f, getHeight() / 2f);
		mDrawable.setBounds(0, 0, getWidth(), getHeight());
		mDrawable.draw(canvas);
		canvas.restore();
	}
}
