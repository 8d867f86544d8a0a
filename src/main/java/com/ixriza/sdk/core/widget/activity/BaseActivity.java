/*
 * Base for SDK activities that keeps the screen immersive and pads content away from display
 * cutouts. A layout set through setContentView(int) is inflated inside a wrapper whose four edge
 * frames surround it. Once the notch helper reports through onNotchComplete, those frames are
 * sized to the safe insets. They are resized on display changes at API 17+, or on orientation
 * changes below that. Every instance sits in a shared static list from onCreate to onDestroy, so
 * closeAllActivity can finish them together.
 */
package com.ixriza.sdk.core.widget.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.notch.InnerNotchScreenManager;
import com.ixriza.sdk.component.util.notch.InnerNotchScreenUtil;
import com.ixriza.sdk.component.util.notch.callback.InnerOnNotchScreenListener;
import com.ixriza.sdk.component.util.notch.model.InnerNotchProperty;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.R;

import java.util.Vector;

public abstract class BaseActivity extends AppCompatActivity implements InnerOnNotchScreenListener {
    /**
     * Extra system UI visibility bit added to the immersive flags only when isMeizuShortEdges is
     * set.
     */
    private static final int MEIZU_ANDROID_O_SHORT_EDGES = 0x00000080;

    /**
     * Static and strongly held: an activity stays referenced here until its onDestroy runs or
     * closeAllActivity clears the list. Vector's methods are synchronized.
     */
    private static Vector<Activity> activityList = new Vector<>();

    /**
     * Selects the resize path: when the display listener exists, onConfigurationChanged leaves
     * resizing to it.
     */
    private final boolean HAS_DISPLAY_LISTENER = Build.VERSION.SDK_INT >= 17;
    /**
     * Null until onNotchComplete; several methods treat null as "no notch result yet" and skip
     * their work.
     */
    private InnerNotchProperty notchProperty;
    private DisplayManager.DisplayListener mDisplayListener;
    /**
     * Set only in needAdaptiveNotch, when the notch manager requires adaptation on a Meizu device.
     */
    protected boolean isMeizuShortEdges;

    private FrameLayout mNotchContainerTop;
    private FrameLayout mNotchContainerBottom;
    private FrameLayout mNotchContainerLeft;
    private FrameLayout mNotchContainerRight;
    private FrameLayout mContentContainer;

    //Whether the notch area needs to be adapted
    protected boolean needNotchScreenAdapter;

    /**
     * Runs before super.onCreate, the point for work that must precede the framework's own setup,
     * such as requesting window features.
     */
    protected void onBeforeSuperCreateActivity(Bundle savedInstanceState) {

    }

    protected abstract void onCreateActivity(Bundle savedInstanceState);

    /**
     * Final so the order cannot change: pre-hook, framework create, list registration, subclass
     * content, then the notch request. The notch request comes last so the edge frames found by
     * setContentView exist when onNotchComplete sizes them.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        onBeforeSuperCreateActivity(savedInstanceState);
        super.onCreate(savedInstanceState);
        activityList.add(this);
        onCreateActivity(savedInstanceState);
        InnerNotchScreenUtil.notchScreen(this, this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Swaps the requested layout for the notch wrapper, then inflates the caller's layout into
        // its content frame with attachToRoot true, so that root keeps its layout params. The
        // setContentView(View) overloads are not overridden; with them the frame fields stay null
        // and notchAdaptive skips them.
        super.setContentView(R.layout.omt_sdk_notch_base_activity);
        mNotchContainerTop = findViewById(R.id.notch_container_top);
        mNotchContainerBottom = findViewById(R.id.notch_container_bottom);
        mNotchContainerLeft = findViewById(R.id.notch_container_left);
        mNotchContainerRight = findViewById(R.id.notch_container_right);
        mContentContainer = findViewById(R.id.notch_content_container);
        onBindContentContainer(layoutResID);
    }

    private void onBindContentContainer(int layoutResID) {
        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(layoutResID, mContentContainer, true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the immersive flags whenever the window regains focus, in addition to every
        // onResume.
        if (hasFocus) {
            hideSystemUI();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUI();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Fallback path below API 17 only. Once a notch property exists, it re-reads the property
        // for the new orientation and resizes the frames.
        if (notchProperty != null && !HAS_DISPLAY_LISTENER) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ||
                    newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (notchProperty != null) {
                    notchProperty = InnerNotchScreenUtil.getNotchProperty(this);
                    notchAdaptive();
                }
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-registers an existing listener on the main looper when attached; onDetachedFromWindow
        // unregisters it so callbacks stop once the window is gone.
        if (Build.VERSION.SDK_INT >= 17) {
            if (mDisplayListener != null) {
                DisplayManager mDisplayManager = (DisplayManager) this.getSystemService(Context.DISPLAY_SERVICE);
                mDisplayManager.registerDisplayListener(mDisplayListener, new Handler(Looper.getMainLooper()));
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (Build.VERSION.SDK_INT >= 17) {
            if (mDisplayListener != null) {
                DisplayManager mDisplayManager = (DisplayManager) this.getSystemService(Context.DISPLAY_SERVICE);
                mDisplayManager.unregisterDisplayListener(mDisplayListener);
            }
        }
    }

    private void hideSystemUI() {
        // Builds the fullscreen, hide-navigation, sticky-immersive flag set and applies it to the
        // decor view. The Meizu short-edges case adds the vendor bit. Nothing happens when
        // needImmersiveMode() returns false.
        if (needImmersiveMode()) {
            int flag = 0;
            if (isMeizuShortEdges) {
                flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | MEIZU_ANDROID_O_SHORT_EDGES;
            } else {
                flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            getWindow().getDecorView().setSystemUiVisibility(flag);
        }
    }

    protected boolean needImmersiveMode() {
        // Default true; below API 28 this result also decides needAdaptiveNotch.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static reference so the list no longer holds this destroyed activity.
        activityList.remove(this);
    }

    public static void closeAllActivity() {
        // finish() only starts finishing each activity, and their later onDestroy calls remove
        // entries this method has already cleared.
        for (Activity activity : activityList) {
            activity.finish();
        }
        activityList.clear();
    }

    @Override
    public void onNotchComplete(InnerNotchProperty innerNotchProperty) {
        // Stores the property, then decides whether to adapt. If that decision throws, adaptation
        // is off, and on API 28+ the window's cutout mode is reset to the default. When adapting,
        // the Meizu case reapplies the flags with its vendor bit, the display listener is
        // installed, and the frames are sized immediately.
        this.notchProperty = innerNotchProperty;
        try {
            needNotchScreenAdapter = needAdaptiveNotch();
        } catch (Exception e) {
            needNotchScreenAdapter = false;
            if (Build.VERSION.SDK_INT >= 28) {
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
                getWindow().setAttributes(layoutParams);
            }
        }
        if (needNotchScreenAdapter) {
            if (isMeizuShortEdges) {
                hideSystemUI();
            }
            initDisplayListener();
            notchAdaptive();
        }
    }

    @Override
    public void onNotchError(int errorCode, String message) {
        LogUtil.e("notch adapter error:" + message);
    }

    public void initDisplayListener() {
        // Creates a new listener on each call, replacing mDisplayListener. Only display changes
        // act: they refresh the property and resize, once a property has been received.
        if (Build.VERSION.SDK_INT >= 17) {
            mDisplayListener = new DisplayManager.DisplayListener() {
                @Override
                public void onDisplayAdded(int displayId) {

                }

                @Override
                public void onDisplayRemoved(int displayId) {

                }

                @Override
                public void onDisplayChanged(int displayId) {
                    if (notchProperty != null) {
                        notchProperty = InnerNotchScreenUtil.getNotchProperty(BaseActivity.this);
                        notchAdaptive();
                    }
                }
            };
            final DisplayManager mDisplayManager = (DisplayManager) this.getSystemService(Context.DISPLAY_SERVICE);
            //先反注册，避免多次 activity 的生命周期出现未及时反注册导致收到的回调重复通知
            mDisplayManager.unregisterDisplayListener(mDisplayListener);
            mDisplayManager.registerDisplayListener(mDisplayListener, new Handler(Looper.getMainLooper()));
        }
    }

    private boolean needAdaptiveNotch() {
        // Decision order: not a notch screen gives false. If the manager requires adaptation the
        // result is true, marking the Meizu case. On API 28+ it is true only when the window
        // already lays out into short edges. Below 28 the notch check has already passed, so the
        // result equals needImmersiveMode().
        if (!InnerNotchScreenUtil.isNotchScreen(this)) {
            return false;
        }
        if (InnerNotchScreenManager.getInstance().needAdaptiveNotch(IxriZaCore.getGameActivity(), this)) {
            if (InnerNotchScreenManager.isMeizu()) {
                isMeizuShortEdges = true;
            }
            return true;
        }
        if (Build.VERSION.SDK_INT >= 28) {
            return getWindow().getAttributes().layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        if (InnerNotchScreenUtil.isNotchScreen(this) && needImmersiveMode()) {
            return true;
        }
        return false;
    }

    private void notchAdaptive() {
        // Sizes each edge frame to the matching safe inset. For example, an inset rect with top 80
        // and other sides 0 makes the top frame 80 px tall and the other three 0. Frames are first
        // reset to WRAP_CONTENT and then overwritten. Does nothing without a property or when
        // adaptation is off.
        if (notchProperty == null) return;
        LogUtil.d("notchProperty", notchProperty + "");
        if (needNotchScreenAdapter) {
            resetNotchContainerLayoutParams();
            Rect safeInsetRect = notchProperty.getSafeInsetRect();
            ViewGroup.LayoutParams lp;
            if (mNotchContainerTop != null) {
                lp = mNotchContainerTop.getLayoutParams();
                lp.height = safeInsetRect.top;
                mNotchContainerTop.setLayoutParams(lp);
            }
            if (mNotchContainerBottom != null) {
                lp = mNotchContainerBottom.getLayoutParams();
                lp.height = safeInsetRect.bottom;
                mNotchContainerBottom.setLayoutParams(lp);
            }
            if (mNotchContainerLeft != null) {
                lp = mNotchContainerLeft.getLayoutParams();
                lp.width = safeInsetRect.left;
                mNotchContainerLeft.setLayoutParams(lp);
            }
            if (mNotchContainerRight != null) {
                lp = mNotchContainerRight.getLayoutParams();
                lp.width = safeInsetRect.right;
                mNotchContainerRight.setLayoutParams(lp);
            }
        }
    }

    private void resetNotchContainerLayoutParams() {
        // Touches only the frames setContentView found; null frames are skipped.
        ViewGroup.LayoutParams lp;
        if (mNotchContainerTop != null) {
            lp = mNotchContainerTop.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mNotchContainerTop.setLayoutParams(lp);
        }
        if (mNotchContainerBottom != null) {
            lp = mNotchContainerBottom.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mNotchContainerBottom.setLayoutParams(lp);
        }
        if (mNotchContainerLeft != null) {
            lp = mNotchContainerLeft.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            mNotchContainerLeft.setLayoutParams(lp);
        }
        if (mNotchContainerRight != null) {
            lp = mNotchContainerRight.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            mNotchContainerRight.setLayoutParams(lp);
        }
    }
}
