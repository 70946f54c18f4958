/*
 * Builds a horizontal row of color swatch buttons, one per entry in COLORS. Index i in COLORS,
 * RESOURCE_COLORS and RESOURCE_COLORS_HIGHLIGHT describes the same swatch, so the three arrays
 * must keep the same length and order. Each button carries its index as a string tag. A click
 * resets every child to its normal drawable, highlights the clicked one and reports the index, not
 * the color value, to listener.
 */
package com.garteno.android.painting.imageview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garteno.android.painting.R;

public class ColorStyleView extends LinearLayout implements View.OnClickListener {

	public final static int[] COLORS = {
			Color.WHITE, 0xFFFFEA00, 0xFFFF7800,
			Color.RED, 0xFF058CFF, Color.BLACK};
	public final int[] RESOURCE_COLORS = {
			R.drawable.droid_color_white_cell,
			R.drawable.droid_color_yellow_cell,
			R.drawable.droid_color_orga_cell,
			R.drawable.droid_color_red_cell,
			R.drawable.droid_color_blue_cell,
			R.drawable.droid_color_black_cell,};

	public final int[] RESOURCE_COLORS_HIGHLIGHT = {
			R.drawable.droid_color_white_cell_selected,
			R.drawable.droid_color_yellow_cell_selected,
			R.drawable.droid_color_orga_cell_selected,
			R.drawable.droid_color_red_cell_selected,
			R.drawable.droid_color_blue_cell_selected,
			R.drawable.droid_color_black_cell_selected,};

	public ColorChoosenListener listener;

	public interface ColorChoosenListener {
		public void onSelectedColor(int position);
	}

	public ColorStyleView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setOrientation(HORIZONTAL);
		for (int i = 0; i < COLORS.length; i++) {
			Button bt = new Button(context);
			// Each cell is a square of 280 / COLORS.length pixels using integer division, so with
			// six colors each button is 46 px and 4 px of the 280 go unused.
			bt.setLayoutParams(new LinearLayout.LayoutParams(280/COLORS.length,280/COLORS.length));
			bt.setBackgroundResource(RESOURCE_COLORS[i]);
			bt.setOnClickListener(this);
			bt.setTag(i + "");
			addView(bt);
		}
	}

	public ColorStyleView(Context context) {
		super(context);
		// This constructor sizes buttons to wrap_content and relies on LinearLayout's default
		// horizontal orientation.
		for (int i = 0; i < COLORS.length; i++) {
			Button bt = new Button(context);
			bt.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			bt.setBackgroundResource(RESOURCE_COLORS[i]);
			bt.setOnClickListener(this);
			bt.setTag(i + "");
			addView(bt);
		}
	}

	@Override
	public void onClick(View v) {
		int pos = Integer.parseInt(v.getTag().toString());

		// Child i is treated as color i, which holds because the constructors add exactly one
		// button per color, in order.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setBackgroundResource(RESOURCE_COLORS[i]);
		}

		v.setBackgroundResource(RESOURCE_COLORS_HIGHLIGHT[pos]);
		if (listener != null)
			listener.onSelectedColor(pos);
	}
}
