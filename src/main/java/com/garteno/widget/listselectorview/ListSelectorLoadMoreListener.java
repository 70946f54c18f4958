/*
 * Called when scrolling nears the end and a loader row is added.
 */
package com.garteno.widget.listselectorview;

public interface ListSelectorLoadMoreListener {
    void ListSelectorLoadMore_OnLoadMore();
}
