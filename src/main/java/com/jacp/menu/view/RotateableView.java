package com.jacp.menu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// SKELETON: to be filled (issue 4)
public class RotateableView extends View {
	public RotateableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
