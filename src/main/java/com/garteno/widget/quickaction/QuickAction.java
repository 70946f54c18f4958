package com.garteno.widget.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Popup window that shows a caller-built layout next to an anchor view. The root view becomes the
 * window's content, and findViewByID looks up children of the content view, so the caller can bind
 * its own click listeners after show.
 */
public class QuickAction extends PopupWindow {

	private View mRootView;
	private View mContentView;

	/**
	 * animStyle is the window animation style, rootView the window's content and contentView the
	 * view that findViewByID searches; both may be the same view.
	 */
	public QuickAction(Context context, int animStyle, View rootView, View contentView) {
		super(context);
		mRootView = rootView;
		mContentView = contentView;
		setContentView(mRootView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setAnimationStyle(animStyle);
		// A background is needed for outside taps to dismiss the window.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setTouchable(true);
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public View findViewByID(int id) {
		return mContentView.findViewById(id);
	}

	/**
	 * Shows the popup below the anchor, aligned to its right edge, or above it when there is no
	 * room below.
	 */
	public void show(View anchor) {
		int screenWidth = anchor.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = anchor.getResources().getDisplayMetrics().heightPixels;

		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		int anchorRight = location[0] + anchor.getWidth();
		int anchorTop = location[1];
		int anchorBottom = anchorTop + anchor.getHeight();

		mRootView.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
		int rootWidth = mRootView.getMeasuredWidth();
		int rootHeight = mRootView.getMeasuredHeight();

		int x = Math.max(0, anchorRight - rootWidth);
		int y = anchorBottom;
		if (anchorBottom + rootHeight > screenHeight && anchorTop - rootHeight >= 0) {
			y = anchorTop - rootHeight;
		}
		showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}
}
