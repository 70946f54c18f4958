/*
 * Contract for list entries whose checked state the selector adapter reads and toggles.
 */
package com.garteno.widget.listselectorview;

public interface ICheckItem {
    boolean isChecked();
    void setChecked(boolean check);
}
