package com.jacp.menu.view;

import android.content.Context;
import android.widget.LinearLayout;

// SKELETON: to be filled (issue 6)
public class FloatView extends LinearLayout {
	public FloatView(Context context) {
		super(context);
	}
}
