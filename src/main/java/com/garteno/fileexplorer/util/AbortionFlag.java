package com.garteno.fileexplorer.util;

/**
 * Set from the UI thread to stop a running copy or move; the worker reads it between chunks.
 */
public class AbortionFlag {

    private volatile boolean aborted = false;

    public void abort() {
        aborted = true;
    }

    public boolean isAborted() {
        return aborted;
    }
}
