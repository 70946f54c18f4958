/*
 * ListView that accepts only an AbstractTreeViewAdapter and passes it the Mode read from the
 * layout attributes at construction.
 */
package com.garteno.widget.treeview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garteno.widget.R;

public class TreeListView extends ListView {
	protected Mode mode;

	private AbstractTreeViewAdapter treeViewAdapter;

	public TreeListView(Context context) {
		this(context, null);
	}

	public TreeListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TreeListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs);
		// get attribute
		if (attrs != null) {
			TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.org_tree_attrs, defStyleAttr, 0);
			boolean mode_attrs = arr.getBoolean(R.styleable.org_tree_attrs_mode, false);
			// The boolean mode attribute selects SELECTOR when true; without attributes, as when
			// the view is built from code, the mode is NORMAL.
			mode = mode_attrs ? Mode.SELECTOR : Mode.NORMAL;
			arr.recycle();
		} else {
			mode = Mode.NORMAL;
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!(adapter instanceof AbstractTreeViewAdapter))
			throw new RuntimeException("Adapter must instance AbstractTreeViewAdapter");
		treeViewAdapter = (AbstractTreeViewAdapter) adapter;
		// The mode is set before super.setAdapter so that the adapter already holds it when the
		// list first asks for rows; any other adapter type is rejected with a RuntimeException.
		treeViewAdapter.setMode(mode);
		super.setAdapter(treeViewAdapter);
	}

	public enum Mode {
		NORMAL, SELECTOR
	}
}
