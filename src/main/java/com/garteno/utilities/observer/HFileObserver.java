package com.garteno.utilities.observer;

import android.os.FileObserver;

@SuppressWarnings("deprecation")
public class HFileObserver extends FileObserver {

    HFileObserverDelegate delegate;
	private String absolutePath;

    public HFileObserver(String path) {
        super(path, FileObserver.ALL_EVENTS);
        absolutePath = path;
    }

    public void setDelegate(HFileObserverDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onEvent(int event, String path) {
        // Events arriving before a delegate is set are dropped.
        if (delegate == null) return;

        // A file was created in the monitored directory
        if ((event & FileObserver.CREATE) != 0) {
            delegate.didHFileObserverChanged(absolutePath);
        }
        // A separate check, so an event carrying both bits calls the delegate twice.
        if ((event & FileObserver.MODIFY) != 0) {
            delegate.didHFileObserverChanged(absolutePath);
        }
    }

    // Notified with the absolutePath when a file in the monitored directory is created or modified.
    public interface HFileObserverDelegate {
        public void didHFileObserverChanged(String absolutePath);
    }
}
