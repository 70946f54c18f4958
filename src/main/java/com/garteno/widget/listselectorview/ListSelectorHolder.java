/*
 * Base holder for selector rows; the adapter shows, hides and checks the CheckBox returned by
 * getCheckBox.
 */
package com.garteno.widget.listselectorview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

public abstract class ListSelectorHolder extends RecyclerView.ViewHolder {
    public ListSelectorHolder(View itemView) {
        super(itemView);
    }

    public abstract CheckBox getCheckBox();
}
