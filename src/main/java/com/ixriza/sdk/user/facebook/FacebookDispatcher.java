/*
 * Keeps a process-wide list of observers. Screens register an OnFacebookStatusChangeListener, and
 * dispatchStatusChanged calls each one in the order it was added, on the caller's thread.
 */
package com.ixriza.sdk.user.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the registered screens that the Facebook login state changed (token received or logged
 * out).
 */
public class FacebookDispatcher {

    /**
     * Created eagerly with the class, so getInstance needs no locking.
     */
    private static final FacebookDispatcher instance = new FacebookDispatcher();

    // Copy-on-write so a listener may remove itself while being told.
    private final List<OnFacebookStatusChangeListener> listeners = new CopyOnWriteArrayList<>();

    private FacebookDispatcher() {
    }

    public static FacebookDispatcher getInstance() {
        return instance;
    }

    public void addOnFacebookStatusChangeListener(OnFacebookStatusChangeListener listener) {
        // Null and repeat registrations are ignored, so a screen that registers twice is told only
        // once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnFacebookStatusChangeListener(OnFacebookStatusChangeListener listener) {
        listeners.remove(listener);
    }

    public void dispatchStatusChanged() {
        for (OnFacebookStatusChangeListener listener : listeners) {
            listener.onStatusChanged();
        }
    }

    public interface OnFacebookStatusChangeListener {
        void onStatusChanged();
    }
}
