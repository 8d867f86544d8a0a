/*
 * Every chat screen is added to android.R.id.content with its class name as its tag, so
 * startFragment finds the one already there and shows it rather than adding a second. Show, hide
 * and destroy act on all fragments whose class lies in the chat UI package, then call
 * CallGameProxy.uiChanged with true or false. Every transaction commits allowing state loss. All
 * but the removal commit now, so a following findFragmentByTag already sees the change.
 */
package com.ixriza.im.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixriza.im.chat.ui.IMBaseFragment;
import com.ixriza.im.chat.ui.IMFragment;
import com.ixriza.im.chat.cache.SwitchManager;
import com.ixriza.im.chat.ui.black.BlackListFragment;
import com.ixriza.im.chat.ui.channel.ChannelListFragment;
import com.ixriza.im.chat.ui.share.ShareSelectListFragment;
import com.ixriza.im.chat.ui.user.UserSettingFragment;
import com.ixriza.im.game.CallGameProxy;

/**
 * Opens and closes the chat's fragments in the game activity. They lie over the game's view
 * (android.R.id.content), one of each kind, found again by their class name; the game hears when
 * the chat shows or hides.
 */
public class IMIntentUtil {

    /** Opens the chat screen (or brings it back) on the conversation the bundle names, if any. */
    public static void startIMFragment(FragmentActivity activity, Bundle bundle) {
        startFragment(activity, IMFragment.class, bundle);
        // uiChanged(true) is sent whether or not startFragment added or showed anything, including
        // when it returned early on an unusable activity.
        CallGameProxy.getInstance().uiChanged(true);
    }

    /** Shows the chat again after hideAllIMFragment; opens it when it was never opened. */
    public static void showAllIMFragment(FragmentActivity activity) {
        if (!usable(activity)) {
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        // No chat screen yet, so it is started with an empty bundle. That call already sends
        // uiChanged(true), hence the immediate return.
        if (manager.findFragmentByTag(IMFragment.class.getName()) == null) {
            startIMFragment(activity, new Bundle());
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        // Shows every chat UI fragment, not just the chat screen, so settings or lists that were
        // open come back as they were.
        for (Fragment fragment : chatFragments(manager)) {
            transaction.show(fragment);
        }
        // Committing now applies the visibility change before the game is told. Allowing state
        // loss lets it run even after the activity has saved its state.
        transaction.commitNowAllowingStateLoss();
        CallGameProxy.getInstance().uiChanged(true);
    }

    /** Hides every chat fragment, keeping their state for showAllIMFragment. */
    public static void hideAllIMFragment(FragmentActivity activity) {
        if (!usable(activity)) {
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment fragment : chatFragments(manager)) {
            transaction.hide(fragment);
        }
        transaction.commitNowAllowingStateLoss();
        // Immersive full screen is restored for the game before it hears the chat is gone.
        fullScreen(activity);
        CallGameProxy.getInstance().uiChanged(false);
    }

    /** Removes every chat fragment (those of the chat UI package) from the activity. */
    public static void destroyAllUIFragment(FragmentActivity activity) {
        // A null or finishing activity is left alone: nothing is removed and the game is not told.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        boolean any = false;
        for (Fragment fragment : manager.getFragments()) {
            // The same package-prefix test as chatFragments: any fragment class under the chat UI
            // package counts, and the game's own fragments do not.
            if (fragment.getClass().getName().startsWith("com.ixriza.im.chat.ui")) {
                transaction.remove(fragment);
                any = true;
            }
        }
        // The game hears uiChanged(false) only when at least one fragment was removed. This commit
        // is queued rather than run now.
        if (any) {
            transaction.commitAllowingStateLoss();
            CallGameProxy.getInstance().uiChanged(false);
        }
    }

    public static void startUserSettingFragment(FragmentActivity activity, Bundle bundle) {
        startFragment(activity, UserSettingFragment.class, bundle);
    }

    public static void startBlackListFragment(FragmentActivity activity, Bundle bundle) {
        startFragment(activity, BlackListFragment.class, bundle);
    }

    /** The list of conversations to share into; the bundle's "callback" (a CallBack) hears the choice. */
    public static void startShareSelectListFragment(FragmentActivity activity, Bundle bundle) {
        startFragment(activity, ShareSelectListFragment.class, bundle);
    }

    /** The language channels, while the config's channel switch is on. */
    public static void startChannelListFragment(FragmentActivity activity, Bundle bundle) {
        // With the switch off the call does nothing and no screen opens.
        if (SwitchManager.getInstance().isLangChannelSwitch()) {
            startFragment(activity, ChannelListFragment.class, bundle);
        }
    }

    /** Back to the game's full screen: bars hidden. */
    public static void fullScreen(Activity activity) {
        if (activity != null) {
            fullScreen(activity.getWindow().getDecorView());
        }
    }

    public static void fullScreen(View view) {
        if (view != null) {
            // Sticky immersive mode hides the status and navigation bars and lets them reappear
            // briefly on a swipe. The layout flags keep the content laid out as if the bars were
            // absent, so it does not jump when they come and go.
            view.getRootView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /** Shows the screen of that class: the one there (new arguments given to it), else a new one. */
    private static void startFragment(FragmentActivity activity, Class<? extends IMBaseFragment> cls, Bundle bundle) {
        if (!usable(activity)) {
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        // Looks the screen up by its class-name tag. The cast holds because every fragment added
        // here under such a tag is an IMBaseFragment.
        IMBaseFragment fragment = (IMBaseFragment) manager.findFragmentByTag(cls.getName());
        if (fragment != null) {
            manager.beginTransaction().show(fragment).commitNowAllowingStateLoss();
            if (bundle != null) {
                // A null bundle keeps the screen's current state instead of replacing it.
                fragment.setBundle(bundle);
            }
            fragment.requestFocus();
            return;
        }
        try {
            // newInstance needs a public no-argument constructor in every screen class; a missing
            // one surfaces as IllegalStateException.
            fragment = cls.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // An empty Bundle rather than null, so the fragment can read its arguments without a null
        // check.
        fragment.setArguments(bundle == null ? new Bundle() : bundle);
        // Added over the game's content view, under the class-name tag that later lookups search
        // for.
        manager.beginTransaction().add(android.R.id.content, fragment, cls.getName()).commitNowAllowingStateLoss();
    }

    private static java.util.List<Fragment> chatFragments(FragmentManager manager) {
        java.util.List<Fragment> list = new java.util.ArrayList<>();
        for (Fragment fragment : manager.getFragments()) {
            if (fragment.getClass().getName().startsWith("com.ixriza.im.chat.ui")) {
                list.add(fragment);
            }
        }
        return list;
    }

    private static boolean usable(FragmentActivity activity) {
        // Also rejects a destroyed activity, whose fragment manager can no longer run
        // transactions.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
