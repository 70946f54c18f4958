/*
 * Abstract byte-array zip and unzip contract that keeps the Android Context given at construction,
 * so subclasses can reach app storage through getContext.
 */
package com.garteno.utilities.crypt;

import android.content.Context;

public abstract class BaseZip {
    private Context context;

    public BaseZip(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract byte[] zip(byte[] srcByte, String childDir);
    public abstract byte[] unzip(byte[] srcByte, String dstDir);
    public abstract byte[] unzip(byte[] srcByte);
}
