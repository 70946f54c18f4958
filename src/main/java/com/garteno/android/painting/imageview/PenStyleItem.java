package com.garteno.android.painting.imageview;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * One size row of the pen and eraser list: a black bar, whose height the caller sets to the line
 * size, centred in a row whose background shows the selection.
 */
public class PenStyleItem extends LinearLayout {

	private static final int ROW_HEIGHT = 60;
	private static final int ROW_PADDING = 10;

	public RelativeLayout re;
	public TextView tvText;

	public PenStyleItem(Context context) {
		super(context);
		setOrientation(VERTICAL);

		re = new RelativeLayout(context);
		re.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ROW_HEIGHT));
		re.setPadding(ROW_PADDING, 0, ROW_PADDING, 0);
		re.setBackgroundColor(Color.WHITE);

		tvText = new TextView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, ROW_PADDING);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		tvText.setLayoutParams(params);
		tvText.setBackgroundColor(Color.BLACK);

		re.addView(tvText);
		addView(re);
	}
}
