/*
 * Process-wide singleton that holds at most one OnUserCallbackListener and forwards bind events to
 * it. Setting a listener replaces the previous one, and an event raised while no listener is set
 * is dropped without error.
 */
package com.ixriza.sdk.user.base;

/**
 * Manager to invoke the registered callback in one place
 */
public class UserCallbackManager {

    /**
     * Volatile so that the double-checked lock in getInstance never hands out a partly constructed
     * instance to another thread.
     */
    private volatile static UserCallbackManager mInstance;
    private OnUserCallbackListener onUserCallbackListener;

    private UserCallbackManager() {
    }

    public static UserCallbackManager getInstance() {
        if (mInstance == null) {
            synchronized (UserCallbackManager.class) {
                if (mInstance == null) {
                    mInstance = new UserCallbackManager();
                }
            }
        }
        return mInstance;
    }

    public OnUserCallbackListener getOnUserCallbackListener() {
        return onUserCallbackListener;
    }

    public void setOnUserCallbackListener(OnUserCallbackListener onUserCallbackListener) {
        this.onUserCallbackListener = onUserCallbackListener;
    }

    public void onUserBound(int platform) {
        if (this.onUserCallbackListener != null) {
            onUserCallbackListener.onUserBound(platform);
        }
    }
}
