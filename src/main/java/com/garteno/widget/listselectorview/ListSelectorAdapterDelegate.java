/*
 * Callbacks for entering edit mode, a click outside edit mode, and closeOptionals ending it.
 */
package com.garteno.widget.listselectorview;

public interface ListSelectorAdapterDelegate {
    void ListSelectorAdapter_onBeginChoiceMode();
    void ListSelectorAdapter_onItemClickCallBack(ICheckItem item);
    void ListSelectorAdapter_onEndChoiceMode();
}
