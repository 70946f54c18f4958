/*
 * Callback receiving a confirmation dialog's yes/no result and its caller-supplied ID.
 */
package com.garteno.android.painting.note.dialog;

public interface OnConfirmed {
    public void onConfirmed(boolean result, int id);
}
