package com.jacp.menu.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

// SKELETON: to be filled (issue 4)
public class MenuView {
	public interface OnMenuItemClickListener {
		void onMenuItemClick(AdapterView<?> parent, View view, int position);

		void hideMenu();
	}

	public MenuView(Context context) {}
	public void setImageRes(int[] res) {}
	public void setBackgroundResource(int res) {}
	public void setText(String[] texts) {}
	public void setTextColor(int color) {}
	public void setAutoColumns(boolean auto, int columns) {}
	public void setSelector(int res) {}
	public void setOnMenuItemClickListener(OnMenuItemClickListener l) {}
	public void show() {}
	public void dismiss() {}
}
