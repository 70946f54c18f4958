package com.garteno.widget;

import android.content.Context;

/**
 * Draws a divider between the rows of a RecyclerView with a LinearLayoutManager. The orientation is
 * the layout manager's (LinearLayoutManager.VERTICAL = 1, HORIZONTAL = 0); the divider is the
 * theme's android:listDivider. The drawing is the support library's DividerItemDecoration.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
