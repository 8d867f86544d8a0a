/*
 * Holds one process-wide list of listeners that are told before an account switch and once it is
 * connected, plus a switching flag. getInstance returns the single instance, which the holder
 * class creates on first use. The flag is set only through setSwitchAccount and is not changed by
 * either notify call.
 */
package com.ixriza.im.chat.user;

import java.util.ArrayList;
import java.util.List;

public class SwitchAccountInstance {

    private List<ISwitchAccountListener> mSwitchAccountListeners;
    private boolean isSwitching;

    /**
     * Duplicates are kept, so a listener added twice is called twice. Each remove call takes out
     * one occurrence.
     */
    public void addSwitchAccountListener(ISwitchAccountListener monitor){
        mSwitchAccountListeners.add(monitor);
    }

    public void removeSwitchAccountListener(ISwitchAccountListener monitor){
        mSwitchAccountListeners.remove(monitor);
    }

    /**
     * A listener must not add or remove listeners from inside its callback, because the for-each
     * loop over the ArrayList would then throw ConcurrentModificationException.
     */
    public void notifySwitchBefore(){
        for (ISwitchAccountListener mSwitchAccountListener : mSwitchAccountListeners) {
            mSwitchAccountListener.switchBefore();
        }
    }

    public void notifySwitchConnected(){
        for (ISwitchAccountListener mSwitchAccountListener : mSwitchAccountListeners) {
            mSwitchAccountListener.switchConnected();
        }
    }

    private SwitchAccountInstance(){
        mSwitchAccountListeners = new ArrayList<>();
        isSwitching = false;
    }

    public static SwitchAccountInstance getInstance(){
        return SingletonHolder.INSTANCE;
    }

    public void setSwitchAccount(boolean b){
        isSwitching = b;
    }

    public boolean isSwitching(){
        return isSwitching;
    }

    private static final class SingletonHolder {
        private static final SwitchAccountInstance INSTANCE = new SwitchAccountInstance();
    }

    public interface ISwitchAccountListener {
        void switchBefore();
        void switchConnected();
    }

}
