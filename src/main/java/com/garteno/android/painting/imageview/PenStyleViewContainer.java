/*
 * Inflates the pen style layout into this LinearLayout and exposes its list, exit button, title
 * and colour chooser as public fields for StylePaintingWindows to wire up and fill.
 */
package com.garteno.android.painting.imageview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garteno.android.painting.R;

public class PenStyleViewContainer extends LinearLayout{
  
	public ListView listView;
	public Button btExit;
	public TextView tvTitle;
	public ColorStyleView colorChoosenView;
	
	public PenStyleViewContainer(Context context) {
		super(context);
		
		final LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Attaching the inflated layout to this view lets the findViewById calls below find its
		// children.
		inflater.inflate(R.layout.penstyle_view_container, this, true);
		
		btExit = (Button) findViewById(R.id.btExit);
		listView = (ListView) findViewById(R.id.listview);
		colorChoosenView  = (ColorStyleView )findViewById(R.id.colorChoose);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
	}	
}
