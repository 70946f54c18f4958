/*
 * Popup that lets the user pick one of three sizes, plus a colour in pen and memo modes. Each pick
 * is reported to an IStylePaintingListener as the mode, the size index and the colour index.
 * typeStyle selects the mode and is read by the adapter whenever rows are drawn, so it must be set
 * before the list renders; the title, row look and colour chooser visibility all follow it. Item
 * clicks and colour choices both update the stored indexes and call the listener, and the exit
 * button dismisses the popup.
 */
package com.garteno.android.painting.imageview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

public class StylePaintingWindows extends PopupWindow implements AdapterView.OnItemClickListener,
		View.OnClickListener,ColorStyleView.ColorChoosenListener {
	PenStyleViewContainer penViewContainer;
	/**
	 * Indexed by row position 0 to 2; the adapter uses ARR_TEXT_SIZE minus 10 as the line height
	 * for pen and eraser rows (10, 20, 30) and ARR_LINE_WIDTH as the memo text size.
	 */
	public static final int[] ARR_LINE_WIDTH = {5,15,20};
	public static final int[] ARR_TEXT_SIZE = {20,30,40};
	private IStylePaintingListener listener;
	private StyleAdapter adapter;
	public static final int PEN_STYLE = 1;
	public static final int ERASE_STYLE = 2;
	public static final int MEMO_STYLE = 3;
	
	public int typeStyle = PEN_STYLE;
	
	/**
	 * Selected row and colour, kept across calls and sent together; the row index drives the
	 * magenta highlight in getView.
	 */
	public int curentSelectedIndex;
	public int curentSelectedColorIndex;

	public StylePaintingWindows(Context context, IStylePaintingListener listener) {
		super(context);
		this.listener = listener;
		this.setFocusable(true);
		penViewContainer = new PenStyleViewContainer(context);
		this.setContentView(penViewContainer);
		penViewContainer.listView.setOnItemClickListener(this);
		penViewContainer.btExit.setOnClickListener(this);
		adapter = new StyleAdapter(context);
		penViewContainer.listView.setAdapter(adapter);
		// Colour picks from the chooser come back through onSelectedColor.
		penViewContainer.colorChoosenView.listener = this;
	}

	@Override
	public void onClick(View v) {
		this.dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View v, int pos, long id) {

		curentSelectedIndex = pos;
		// Redraws the rows so the highlight moves to the new selection.
		adapter.notifyDataSetChanged();
		if (listener != null ) {
			switch (typeStyle) {
			case PEN_STYLE:
			case ERASE_STYLE:
				listener.onSelectedStyle(typeStyle, curentSelectedIndex,
						curentSelectedColorIndex);
				break;
			case MEMO_STYLE:
				listener.onSelectedStyle(typeStyle, curentSelectedIndex,
						curentSelectedColorIndex);
				break;
			}
		}
	}

	class StyleAdapter extends BaseAdapter {
		Context c;

		public StyleAdapter(Context c) {
			this.c = c;
		}

		@Override
		public int getCount() {
			// Always three rows, matching the length of both size arrays.
			return 3;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int pos, View v, ViewGroup arg2) {
			PenStyleItem myLine = null;
			TextStyleItem myText = null;
			if (typeStyle == PEN_STYLE) {
				penViewContainer.tvTitle.setText("Pen Size");
				myLine = (v instanceof PenStyleItem) ? (PenStyleItem) v : null;
				if (myLine == null) {
					myLine = new PenStyleItem(this.c);
				}
				myLine.tvText.getLayoutParams().height = ARR_TEXT_SIZE[pos] -10; // set line size
				(myLine.tvText).requestLayout();
				penViewContainer.colorChoosenView.setVisibility(View.VISIBLE);
				if (pos == curentSelectedIndex) {
					myLine.re.setBackgroundColor(Color.MAGENTA);
				} else {
					myLine.re.setBackgroundColor(Color.WHITE);
				}
				return myLine;
			} else if (typeStyle == MEMO_STYLE) {
				penViewContainer.tvTitle.setText("Memo Size");
				myText = (v instanceof TextStyleItem) ? (TextStyleItem) v : null;
				if (myText == null) {
					myText = new TextStyleItem(this.c);
				}
				myText.tvTitle.setTextSize(ARR_LINE_WIDTH[pos]);
				penViewContainer.colorChoosenView.setVisibility(View.VISIBLE);
				if (pos == curentSelectedIndex) {
					myText.tvTitle.setBackgroundColor(Color.MAGENTA);
				} else {
					myText.tvTitle.setBackgroundColor(Color.WHITE);
				}
				return myText;
			} else if (typeStyle == ERASE_STYLE){
				penViewContainer.tvTitle.setText("Eraser Size");
				myLine = (v instanceof PenStyleItem) ? (PenStyleItem) v : null;
				if (myLine == null) {
					myLine = new PenStyleItem(this.c);
				}
				myLine.tvText.getLayoutParams().height = ARR_TEXT_SIZE[pos] -10; // set line size
				(myLine.tvText).requestLayout();
				penViewContainer.colorChoosenView.setVisibility(View.GONE);
				if(pos == curentSelectedIndex){
					myLine.re.setBackgroundColor(Color.MAGENTA);
				}else{
					myLine.re.setBackgroundColor(Color.WHITE);
				}
				return myLine;
			}else{
				return new TextView(c);
			}
		}
	}

	@Override
	public void onSelectedColor(int colorIndex) {
		// The size index is left as it is, so the listener gets the new colour together with the
		// last chosen size.
		curentSelectedColorIndex = colorIndex;
		if (listener != null) {
			switch (typeStyle) {
			case PEN_STYLE:
			case ERASE_STYLE:
				listener.onSelectedStyle(typeStyle, curentSelectedIndex,
						curentSelectedColorIndex);
				break;
			case MEMO_STYLE:
				listener.onSelectedStyle(typeStyle, curentSelectedIndex,
						curentSelectedColorIndex);
				break;
			}
		}
	}
}
