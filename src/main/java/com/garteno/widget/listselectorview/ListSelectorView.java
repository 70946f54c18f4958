/*
 * RecyclerView that always uses a vertical LinearLayoutManager with dividers and accepts only a
 * ListSelectorAdapter. The load_more XML attribute is read once when the view is built and passed
 * on when the adapter is attached, which lets the adapter register its scroll listener on this
 * view.
 */
package com.garteno.widget.listselectorview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.garteno.widget.DividerItemDecoration;
import com.garteno.widget.R;

//#app:load_more="true|false"

public class ListSelectorView extends RecyclerView {
    private boolean loadMoreEnable;

    public ListSelectorView(Context context) {
        this(context, null, 0);
    }

    public ListSelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListSelectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray attributes = getContext().obtainStyledAttributes(
                    attrs, R.styleable.org_list_selector_attrs, defStyle, 0);
            // Missing attribute means false; views built in code have no attrs, so load-more stays
            // off for them.
            this.loadMoreEnable = attributes
                    .getBoolean(R.styleable.org_list_selector_attrs_load_more, false);
            attributes.recycle();
        } else
            this.loadMoreEnable = false;

        // The adapter's load-more check needs this LinearLayoutManager.
        setLayoutManager(new LinearLayoutManager(context));
        addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // A null adapter also throws, since instanceof is false for null.
        if (!(adapter instanceof ListSelectorAdapter)) {
            throw new RuntimeException("Adapter must instance ListSelectorAdapter");
        }

        ((ListSelectorAdapter) adapter).setLoadMoreEnable(loadMoreEnable, this);
        // Load-more is configured before attaching; each call with load-more on adds another
        // scroll listener.
        super.setAdapter(adapter);
    }
}
