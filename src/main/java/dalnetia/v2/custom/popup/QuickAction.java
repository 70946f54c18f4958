package dalnetia.v2.custom.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import webdisk.globalgroupware.com.vn.hp.R;

/**
 * Popup window listing ActionItems next to an anchor view. Orientation 0 lays the items out in a
 * row (icon above title), orientation 1 in a column (icon left of title). A tap on an enabled item
 * reports its position and its action id at the time of the tap, then closes the popup.
 */
public class QuickAction extends PopupWindow {
	private static final int HORIZONTAL = 0;

	private LayoutInflater mInflater;
	private ViewGroup mRootView;
	private ViewGroup mTrack;
	private int mOrientation;
	private List<ActionItem> mActionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener mItemClickListener;
	/**
	 * Number of items that share the screen width in a row popup; 0 leaves each item at its own
	 * width. Read when an item is added, so it must be set before addActionItem.
	 */
	private int mSizeItem;
	/**
	 * Whatever the caller attaches, usually the list item the popup was opened for.
	 */
	private Object mData;

	public QuickAction(Context context, int orientation) {
		super(context);
		mOrientation = orientation;
		mInflater = LayoutInflater.from(context);
		mRootView = (ViewGroup) mInflater.inflate(orientation == HORIZONTAL ? R.layout.popup_horizontal
				: R.layout.popup_vertical, null);
		mTrack = (ViewGroup) mRootView.findViewById(R.id.tracks);
		setContentView(mRootView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// The layout draws its own background; a background is still needed for outside taps to
		// dismiss the window.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setTouchable(true);
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void setSizeItem(int sizeItem) {
		mSizeItem = sizeItem;
	}

	public void setData(Object data) {
		mData = data;
	}

	public Object getData() {
		return mData;
	}

	public void addActionItem(final ActionItem action) {
		mActionItems.add(action);
		final int pos = mActionItems.size() - 1;

		View container = mInflater.inflate(mOrientation == HORIZONTAL ? R.layout.action_item_horizontal
				: R.layout.action_item_vertical, mTrack, false);
		ImageView img = (ImageView) container.findViewById(R.id.iv_icon);
		TextView text = (TextView) container.findViewById(R.id.tv_title);

		if (action.getIcon() != null) {
			img.setImageDrawable(action.getIcon());
		} else {
			img.setVisibility(View.GONE);
		}
		if (action.getTitle() != null) {
			text.setText(action.getTitle());
		} else {
			text.setVisibility(View.GONE);
		}

		if (mOrientation == HORIZONTAL && mSizeItem > 0) {
			ViewGroup.LayoutParams params = container.getLayoutParams();
			params.width = mRootView.getResources().getDisplayMetrics().widthPixels / mSizeItem;
			container.setLayoutParams(params);
		}

		if (action.isEnable()) {
			container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mItemClickListener != null) {
						mItemClickListener.onItemClick(QuickAction.this, pos, action.getActionId());
					}
					dismiss();
				}
			});
			container.setFocusable(true);
			container.setClickable(true);
		} else {
			container.setEnabled(false);
			img.setEnabled(false);
			text.setEnabled(false);
			container.setAlpha(0.4f);
		}
		mTrack.addView(container);
	}

	/**
	 * Shows the popup below the anchor, or above it when it fits only there. A column is aligned to
	 * the anchor's right edge, a row that shares the screen width starts at the left edge, any other
	 * row is centred on the anchor. A popup taller than both sides gets the larger side as height.
	 */
	public void show(View anchor) {
		DisplayMetrics dm = anchor.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		int anchorLeft = location[0];
		int anchorTop = location[1];
		int anchorRight = anchorLeft + anchor.getWidth();
		int anchorBottom = anchorTop + anchor.getHeight();

		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mRootView.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
		int rootWidth = mRootView.getMeasuredWidth();
		int rootHeight = mRootView.getMeasuredHeight();

		int x;
		if (mOrientation == HORIZONTAL) {
			x = mSizeItem > 0 ? 0 : (anchorLeft + anchorRight - rootWidth) / 2;
		} else {
			x = anchorRight - rootWidth;
		}
		x = Math.max(0, Math.min(x, screenWidth - rootWidth));

		int spaceBelow = screenHeight - anchorBottom;
		int spaceAbove = anchorTop;
		int y;
		if (rootHeight <= spaceBelow) {
			y = anchorBottom;
		} else if (rootHeight <= spaceAbove) {
			y = anchorTop - rootHeight;
		} else if (spaceBelow >= spaceAbove) {
			y = anchorBottom;
			setHeight(spaceBelow);
		} else {
			y = 0;
			setHeight(spaceAbove);
		}

		showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}
}
