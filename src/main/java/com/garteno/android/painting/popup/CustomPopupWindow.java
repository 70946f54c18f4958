/*
 * Plain PopupWindow subclass used as the common base type of the style popups.
 */
package com.garteno.android.painting.popup;

import android.content.Context;
import android.widget.PopupWindow;

public class CustomPopupWindow extends PopupWindow {

    public CustomPopupWindow(Context context) {
        super(context);
    }
}
