package com.jacp.menu.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup menu at the bottom of the activity: a grid of items, each an icon above its text.
 */
public class MenuView {
	public interface OnMenuItemClickListener {
		void onMenuItemClick(AdapterView<?> parent, View view, int position);

		void hideMenu();
	}

	private Context mContext;
	private PopupWindow mPopup;
	private GridView mGrid;
	private int[] mImageRes = new int[0];
	private String[] mTexts = new String[0];
	private int mTextColor = Color.WHITE;
	private OnMenuItemClickListener mListener;
	// Set while dismiss() closes the popup, so that only a close the user caused reports hideMenu.
	private boolean mDismissing;

	public MenuView(Context context) {
		mContext = context;
		mGrid = new GridView(context);
		mGrid.setGravity(Gravity.CENTER);
		mGrid.setFocusableInTouchMode(true);
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				if (mListener != null)
					mListener.onMenuItemClick(parent, view, position);
			}
		});
		// The popup takes the focus, so the menu key that opened it closes it again.
		mGrid.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
					mPopup.dismiss();
					return true;
				}
				return false;
			}
		});
		mPopup = new PopupWindow(mGrid, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside (or the back key) close the popup.
		mPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopup.setOutsideTouchable(true);
		mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (!mDismissing && mListener != null)
					mListener.hideMenu();
			}
		});
	}

	public void setImageRes(int[] res) {
		mImageRes = res;
	}

	public void setBackgroundResource(int res) {
		mGrid.setBackgroundResource(res);
	}

	public void setText(String[] texts) {
		mTexts = texts;
	}

	public void setTextColor(int color) {
		mTextColor = color;
	}

	/**
	 * auto true fits as many columns as the width allows; otherwise columns are used.
	 */
	public void setAutoColumns(boolean auto, int columns) {
		mGrid.setNumColumns(auto ? GridView.AUTO_FIT : columns);
	}

	public void setSelector(int res) {
		mGrid.setSelector(res);
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener l) {
		mListener = l;
	}

	public void show() {
		mGrid.setAdapter(new MenuAdapter());
		mPopup.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		mGrid.requestFocus();
	}

	/**
	 * Closes the popup without reporting hideMenu.
	 */
	public void dismiss() {
		mDismissing = true;
		mPopup.dismiss();
		mDismissing = false;
	}

	private class MenuAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mTexts.length;
		}

		@Override
		public Object getItem(int position) {
			return mTexts[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView item = (TextView) convertView;
			if (item == null) {
				item = new TextView(mContext);
				item.setGravity(Gravity.CENTER);
				int pad = (int) (8 * mContext.getResources().getDisplayMetrics().density);
				item.setPadding(pad, pad, pad, pad);
			}
			item.setText(mTexts[position]);
			item.setTextColor(mTextColor);
			item.setCompoundDrawablesWithIntrinsicBounds(0,
					position < mImageRes.length ? mImageRes[position] : 0, 0, 0);
			return item;
		}
	}
}
