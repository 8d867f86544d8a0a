/*
 * A process-wide holder of the send-ban status. setForbid stores the status, notes whether a ban
 * has just started, and tells every registered listener to refresh its UI. getOnlyOnceForbid hands
 * out that "just started" flag once and then clears it.
 */
package com.ixriza.im.chat.ui.forbid;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Whether the user is banned from sending (status from the server, nonzero is banned); listeners
 * update the input panel.
 */
public class ForbidInstance {

    private static final ForbidInstance INSTANCE = new ForbidInstance();

    /**
     * Copy-on-write lets a listener remove itself during updateForbidUI without breaking the loop
     * in setForbid.
     */
    private final List<IForbidListener> listeners = new CopyOnWriteArrayList<>();
    private int forbid;
    private boolean onlyOnceForbid;

    public interface IForbidListener {
        void updateForbidUI();
    }

    public static ForbidInstance getInstance() {
        return INSTANCE;
    }

    public void resetForbid() {
        setForbid(0);
    }

    public void setForbid(int status) {
        // Set only on a change from 0 to nonzero: 0→3 sets it, 3→5 and 0→0 do not. Every call
        // overwrites the flag, even if it was never read.
        onlyOnceForbid = status != 0 && forbid == 0;
        forbid = status;
        for (IForbidListener l : listeners) {
            l.updateForbidUI();
        }
    }

    public boolean isForbid() {
        return forbid != 0;
    }

    /** True once after the ban starts (to tell the user once); reading it clears it. */
    public boolean getOnlyOnceForbid() {
        boolean once = onlyOnceForbid;
        onlyOnceForbid = false;
        return once;
    }

    public void addForbidListener(IForbidListener l) {
        // Adding the same listener twice is ignored, so it is not called twice per change.
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeForbidListener(IForbidListener l) {
        listeners.remove(l);
    }
}
