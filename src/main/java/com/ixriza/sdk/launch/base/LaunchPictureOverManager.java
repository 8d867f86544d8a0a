/*
 * Covers an activity's screen with a full-screen LaunchPictureView on a black background, then
 * removes it and notifies an OnLaunchAnimationListener. Callers reach the single shared instance
 * through getInstance and call one of the showSplash overloads: the deprecated one wraps the given
 * content view in a new FrameLayout and returns it, while the other adds the picture straight onto
 * the window's DecorView and reports success as a boolean. A static flag lets only the first
 * showSplash call add the picture, so entering again does not show it twice. The picture is
 * removed either by a three-second RxJava timer delivered on the main thread, when showDelay is
 * true, or by dismissSplash. Both paths share the framelayout, mPictureView and completedListener
 * fields and null them, so the removal and the notification each happen once.
 */
package com.ixriza.sdk.launch.base;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixriza.sdk.launch.base.view.LaunchPictureView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * 图片展示管理类，其中dismissSplash为隐藏图片界面方法
 * 利用单例模式同步处理多余进入SDK，导致图片重复播放问题的问题
 */

public class LaunchPictureOverManager {

    /**
     * Each showSplash call replaces any earlier listener. It is cleared after onCompleted is
     * delivered, so a second dismissal does not notify again.
     */
    private OnLaunchAnimationListener completedListener;

    /**
     * Static and volatile, so both overloads and all threads see the same value. The first
     * showSplash call sets it to true, and later calls then skip adding the picture.
     */
    private static volatile boolean hasPlayed = false;

    /**
     * Parent the picture is attached to: a new wrapper in the deprecated overload or the window's
     * DecorView in the other. It is kept so the picture can be removed later.
     */
    private FrameLayout framelayout;

    /**
     * Non-null only while the picture is attached. Removal code checks it and nulls it, so a
     * second removal does nothing.
     */
    private LaunchPictureView mPictureView;

    public static LaunchPictureOverManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * Holder class: the instance is created when Singleton is first loaded on the first
     * getInstance call, which the JVM does once and thread-safely.
     */
    private static final class Singleton {
        private static final LaunchPictureOverManager INSTANCE = new LaunchPictureOverManager();
    }

    /**
     * 隐藏底部导航栏
     *
     * @param view DecorView
     */
    private void hideBottomNav(View view) {
        if (view == null) {
            return;
        }
        int uiOptions = view.getSystemUiVisibility();
        // The hide-navigation flag is ORed into the view's existing flags rather than replacing
        // them, so system UI flags that are already set are kept.
        int newUiOptions = uiOptions | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        view.setSystemUiVisibility(newUiOptions);
    }

    /**
     * Can be called at any time: if nothing is shown it only notifies a listener that is still
     * registered. Clearing both fields means a later timer tick or a second call does nothing.
     */
    public void dismissSplash() {
        if (framelayout != null && mPictureView != null) {
            framelayout.removeView(mPictureView);
            mPictureView = null;
        }
        if (completedListener != null) {
            completedListener.onCompleted();
            completedListener = null;
        }
    }

    /**
     * @param activity          当前展示的Activity界面
     * @param contentView       原本游戏所展示的界面之间
     * @param layoutResId       图片Drawable资源
     * @param completedListener 监听图片播放接口
     * @return
     */
    @Deprecated
    public View showSplash(final Activity activity, View contentView, final int layoutResId, boolean showDelay, OnLaunchAnimationListener completedListener) {
        //注册播放完成监听对象
        this.completedListener = completedListener;
        //前布局
        framelayout = new FrameLayout(activity);
        //添加原内容
        framelayout.addView(contentView);
        //判断是否提前播放,默认不播放
        if (!hasPlayed) {
            hasPlayed = true;
            //利用布局构造画面布局
            mPictureView = new LaunchPictureView(activity, layoutResId);
            mPictureView.setBackground(new ColorDrawable(Color.BLACK));
            FrameLayout.LayoutParams rlparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            //后布局的背景为可显示布局
            framelayout.addView(mPictureView, rlparams);
            //设定播放时间
            if (showDelay) {
                // Auto-dismiss after 3000 ms; observeOn moves the callback to the main thread,
                // where view removal must happen. With showDelay false the picture stays until
                // dismissSplash is called.
                Observable.timer(3000, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long ignored) {
                                if (framelayout != null && mPictureView != null) {
                                    framelayout.removeView(mPictureView);
                                    mPictureView = null;
                                }
                                if (LaunchPictureOverManager.this.completedListener != null) {
                                    LaunchPictureOverManager.this.completedListener.onCompleted();
                                    LaunchPictureOverManager.this.completedListener = null;
                                }
                            }
                        });
            }
        }
        // If the picture was already played, the wrapper holds only contentView, and the listener
        // stays registered without being called here.
        return framelayout;
    }

    /**
     * @param activity
     * @param layoutResId
     * @param showDelay
     * @param completedListener
     * @return
     */
    public boolean showSplash(final Activity activity, final int layoutResId, boolean showDelay, OnLaunchAnimationListener completedListener) {
        //注册播放完成监听对象
        this.completedListener = completedListener;
        //判断是否提前播放,默认不播放
        if (!hasPlayed) {
            // Set before the try block, so a failure below still counts as played, and a later
            // call returns false without showing anything.
            hasPlayed = true;
            try {
                //直接通过DecorView获得对应的界面，在里面添加布局
                framelayout = (FrameLayout) activity.getWindow().getDecorView();
                //利用布局构造画面布局
                mPictureView = new LaunchPictureView(activity, layoutResId);
                mPictureView.setBackground(new ColorDrawable(Color.BLACK));
                FrameLayout.LayoutParams rlparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                //后布局的背景为可显示布局
                framelayout.addView(mPictureView, rlparams);
                //设定播放时间
                if (showDelay) {
                    Observable.timer(3000, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long ignored) {
                                    if (framelayout != null && mPictureView != null) {
                                        framelayout.removeView(mPictureView);
                                        mPictureView = null;
                                    }
                                    if (LaunchPictureOverManager.this.completedListener != null) {
                                        LaunchPictureOverManager.this.completedListener.onCompleted();
                                        LaunchPictureOverManager.this.completedListener = null;
                                    }
                                }
                            });
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                // Undoes a partial setup, for example when the view was built but setBackground or
                // addView threw, so no half-attached picture remains.
                if (framelayout != null && mPictureView != null) {
                    framelayout.removeView(mPictureView);
                    mPictureView = null;
                }
            }
        }
        // Returns false both when the picture has already been played and after a failure; in
        // neither case does this method call completedListener.
        return false;
    }

}
