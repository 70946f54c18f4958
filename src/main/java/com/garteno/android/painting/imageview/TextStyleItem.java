package com.garteno.android.painting.imageview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One size row of the memo list: a sample text whose size the caller sets and whose background
 * shows the selection.
 */
public class TextStyleItem extends LinearLayout {

	private static final int ROW_PADDING = 10;

	public TextView tvTitle;

	public TextStyleItem(Context context) {
		super(context);
		setOrientation(VERTICAL);

		tvTitle = new TextView(context);
		tvTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setPadding(ROW_PADDING, ROW_PADDING, ROW_PADDING, ROW_PADDING);
		tvTitle.setTextColor(Color.BLACK);
		tvTitle.setBackgroundColor(Color.WHITE);
		tvTitle.setText("Abc");

		addView(tvTitle);
	}
}
