/*
 * Builds a cell view that inflates its own layout with a zoomable image and two progress bars. The
 * progress bars start hidden, and callers show or hide them through the getters. setData puts a
 * drawable resource into the image.
 */
package dalnetia.v2.custom.zoomimageview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import webdisk.globalgroupware.com.vn.hp.R;

public class ViewPagerCell extends LinearLayout {
	public TouchImageView getTouchImageView() {
		return touchImageView;
	}

	public ProgressBar getPgHor() {
		return pgHor;
	}

	public ProgressBar getLoading() {
		return loading;
	}

	private TouchImageView touchImageView;
	private ProgressBar pgHor;
	private ProgressBar loading;

	public ViewPagerCell(Context context) {
		super(context);
		init();

	}

	private void init() {
		// Context.LAYOUT_INFLATER_SERVICE = "layout_inflater"
		LayoutInflater inflater = (LayoutInflater) super.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root with attach set to true adds the inflated children to the cell
		// itself, so the findViewById calls below can find them.
		inflater.inflate(R.layout.view_pager_cell, this, true);

		touchImageView = (TouchImageView) findViewById(R.id.touchImage);
		pgHor = (ProgressBar) findViewById(R.id.progressHR);
		loading = (ProgressBar) findViewById(R.id.loading);
		
		pgHor.setVisibility(View.GONE);
		loading.setVisibility(View.GONE);

	}

	public void setData(int res) {
		touchImageView.setImageResource(res);
	}

}
