package com.ixriza.im.chat;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Opens and closes the chat's fragments in the game activity.
 */
public class IMIntentUtil {

    /** Removes every chat fragment (those of the chat UI package) from the activity. */
    public static void destroyAllUIFragment(FragmentActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        boolean any = false;
        for (Fragment fragment : manager.getFragments()) {
            if (fragment.getClass().getName().startsWith("com.ixriza.im.chat.ui")) {
                transaction.remove(fragment);
                any = true;
            }
        }
        if (any) {
            transaction.commitAllowingStateLoss();
        }
    }
}
