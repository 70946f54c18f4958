/*
 * Detects the soft keyboard opening and closing by comparing the root view's height with the
 * window's visible display frame on each global layout pass. The constructor registers the helper
 * with the view tree observer, and onGlobalLayout then updates the open flag on every pass.
 * Listeners are notified only when that state differs from the last one sent, with an estimated
 * keyboard height on open or a bare event on close.
 */
package com.garteno.utilities.keyboard;

import android.graphics.Rect;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

	/**
	 * This is the base open threshold. On API 21 and later 48 dp is added, so at density 2.0 the
	 * height difference must reach 296 px there instead of 200 px.
	 */
	private final int DefaultKeyboardDP = 100;

	// Minimum height difference (in dp) for the keyboard to count as open
	private final int EstimatedKeyboardDP = DefaultKeyboardDP
			+ (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0);

	// Subtracted (in dp) from the height difference when computing the keyboard height
	private final int EstimatedKeyboardDPDiff = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? 0 : 48;

	private final List<SoftKeyboardStateListener> listeners;
	private final View activityRootView;

	private boolean isSoftKeyboardOpened;
	private int lastSoftKeyboardHeightInPx;
	final Rect visibleFrame = new Rect();

	/**
	 * This is the last state sent to listeners and starts false, so a first layout with the
	 * keyboard closed sends no event.
	 */
	private boolean wasOpened;

	public interface SoftKeyboardStateListener {
		void onSoftKeyboardOpened(int keyboardHeightInPx);

		void onSoftKeyboardClosed();
	}

	public SoftKeyboardStateHelper(View activityRootView) {
		this(activityRootView, false);
	}

	public SoftKeyboardStateHelper(View activityRootView, boolean isSoftKeyboardOpened) {
		listeners = new LinkedList<SoftKeyboardStateListener>();
		this.activityRootView = activityRootView;
		this.isSoftKeyboardOpened = isSoftKeyboardOpened;
		// Registering here means layout callbacks can start as soon as the view lays out, even
		// before any listener is added.
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	public void onGlobalLayout() {
		final int estimatedKeyboardPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDP, activityRootView.getResources().getDisplayMetrics());
		activityRootView.getWindowVisibleDisplayFrame(visibleFrame);
		// The difference is the root view height minus the visible frame height, which is the part
		// covered by the keyboard or other window decorations.
		final int heightDiff = activityRootView.getRootView().getHeight() - (visibleFrame.bottom - visibleFrame.top);
		boolean isOpen = heightDiff >= estimatedKeyboardPx;
		// For example, at density 2.0 with a 1920 px root and a 1000 px visible frame, the
		// difference is 920 px. That is at least 296, so the keyboard counts as open, and its
		// height is 920 minus 96 minus the status bar height.
		int keyboardHeight = heightDiff - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDPDiff, activityRootView.getResources().getDisplayMetrics());
		int resourceId = activityRootView.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// The status bar height is subtracted only when the platform resource lookup finds an id.
		if (resourceId > 0) {
			keyboardHeight -= activityRootView.getResources().getDimensionPixelSize(resourceId);
		}

		// The flag is overwritten on every pass, so a value set through setIsSoftKeyboardOpened
		// lasts only until the next layout.
		isSoftKeyboardOpened = isOpen;

		// Repeated layouts in the same state return here, so listeners never get two opens or two
		// closes in a row.
		if (isOpen == wasOpened) {
			return;
		}

		wasOpened = isOpen;

		if (isOpen)
			notifyOnSoftKeyboardOpened(keyboardHeight);
		else
			notifyOnSoftKeyboardClosed();
	}

	public void setIsSoftKeyboardOpened(boolean isSoftKeyboardOpened) {
		this.isSoftKeyboardOpened = isSoftKeyboardOpened;
	}

	public boolean isSoftKeyboardOpened() {
		return isSoftKeyboardOpened;
	}

	/**
	 * Default value is zero (0)
	 * 
	 * @return last saved keyboard height in px
	 */
	public int getLastSoftKeyboardHeightInPx() {
		return lastSoftKeyboardHeightInPx;
	}

	public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
		listeners.add(listener);
	}

	public void removeSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
		listeners.remove(listener);
	}

	private void notifyOnSoftKeyboardOpened(int keyboardHeightInPx) {
		// The height is stored only on open, so after a close it keeps the last open value, and it
		// is zero before the first open.
		this.lastSoftKeyboardHeightInPx = keyboardHeightInPx;

		for (SoftKeyboardStateListener listener : listeners) {
			if (listener != null) {
				listener.onSoftKeyboardOpened(keyboardHeightInPx);
			}
		}
	}

	private void notifyOnSoftKeyboardClosed() {
		for (SoftKeyboardStateListener listener : listeners) {
			if (listener != null) {
				listener.onSoftKeyboardClosed();
			}
		}
	}
}
