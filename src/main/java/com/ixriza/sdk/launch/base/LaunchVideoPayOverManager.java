/*
 * Plays a bundled video resource full screen over an activity, centred on a black RelativeLayout,
 * and notifies an OnLaunchAnimationListener when it ends. Callers use the shared instance from
 * getInstance. showSplash builds a LaunchVideoSurfaceView whose IVideoPlayOverCallback removes the
 * overlay and calls the listener when the view reports that playback is over. A static flag lets
 * only the first showSplash call play the video; later calls skip playback and deliver onCompleted
 * after 100 ms on the main thread, so callers still get a completion signal. getDisplayResolution
 * gives the screen size with the shorter side first, and the surface view uses it to size itself.
 */
package com.ixriza.sdk.launch.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ixriza.sdk.launch.base.view.LaunchVideoSurfaceView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * 视频播放管理类
 * 利用了单例模式同步处理了多余进入SDK，导致视频重复播放的问题
 */

public class LaunchVideoPayOverManager {

    /**
     * Replaced by every showSplash call and never cleared after onCompleted, so each end-of-play
     * or skip signal reaches whichever listener was registered last.
     */
    private OnLaunchAnimationListener completedListener;

    /**
     * Static, so both overloads share it. Once the first showSplash call sets it, later calls take
     * the skip branch with the short timer.
     */
    private static volatile boolean hasPlayed = false;

    private FrameLayout framelayout;

    /**
     * Black full-size container that centres the player. When playback ends, this container is
     * removed from framelayout, and the player goes with it.
     */
    private RelativeLayout relativeLayout;

    public static LaunchVideoPayOverManager getInstance() {
        return Singleton.INSTANCE;
    }

    private static final class Singleton {
        private static final LaunchVideoPayOverManager INSTANCE = new LaunchVideoPayOverManager();
    }

    /**
     * @param context
     * @return
     */
    public static Point getDisplayResolution(Context context) {
        // Returns the screen size with the shorter side as x, whatever the rotation; for example,
        // a 1920x1080 landscape reading becomes (1080, 1920). Any exception is logged and null is
        // returned, so callers must handle null.
        try {
            Display display = ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // API 13 to 16 use getSize, which leaves out system decorations; API 17 to 22 use
            // getRealSize, which includes them.
            if (Build.VERSION.SDK_INT < 13) {
                //获得屏幕的宽度和高度
                Point point = new Point(display.getWidth(), display.getHeight());
                // Equal sides also take the swap branch, which gives back the same values.
                return point.y > point.x ? point : new Point(point.y, point.x);
            } else if (Build.VERSION.SDK_INT < 23) {
                Point point = new Point();
                if (Build.VERSION.SDK_INT < 17) {
                    display.getSize(point);
                } else {
                    display.getRealSize(point);
                }
                return point.y > point.x ? point : new Point(point.y, point.x);
            } else {
                // From API 23 the physical mode size is used, swapped to portrait order like the
                // other paths.
                Display.Mode mode = display.getMode();
                // Falls back to getRealSize when the display reports no mode.
                if (mode == null) {
                    Point point = new Point();
                    display.getRealSize(point);
                    return point.y > point.x ? point : new Point(point.y, point.x);
                } else {
                    int realWidth = mode.getPhysicalWidth();
                    int realHeight = mode.getPhysicalHeight();
                    // The physical mode size does not depend on rotation; it is ordered so the
                    // shorter side comes first, as on the other paths.
                    return realHeight > realWidth ? new Point(realWidth, realHeight) : new Point(realHeight, realWidth);
                }
            }
        } catch (Exception e) {
            Log.e("launchKit", "获取屏幕尺寸错误，错误信息为：" + e);
            return null;
        }
    }

    /**
     * @param activity          当前展示的Activity界面
     * @param contentView       原本游戏所展示的界面之间
     * @param vidoeResId        视频资源
     * @param completedListener 监听播放完成接口
     * @return
     */
    @Deprecated
    public View showSplash(final Activity activity, View contentView, final int vidoeResId, OnLaunchAnimationListener completedListener) {
        //注册播放完成监听对象
        this.completedListener = completedListener;
        //后布局
        framelayout = new FrameLayout(activity);
        //添加原内容
        framelayout.addView(contentView);
        //判断是否提前播放
        if (!hasPlayed) {
            hasPlayed = true;
            //利用布局构造视频布局
            LaunchVideoSurfaceView playerView = new LaunchVideoSurfaceView(activity, vidoeResId, new IVideoPlayOverCallback() {
                @Override
                public void OnMoviePlayOver() {
                    if (framelayout != null && relativeLayout != null) {
                        framelayout.removeView(relativeLayout);
                    }
                    if (LaunchVideoPayOverManager.this.completedListener != null) {
                        LaunchVideoPayOverManager.this.completedListener.onCompleted();
                    }
                }
            });
            //使视频显示在ContentView上方
            playerView.setZOrderOnTop(true);
            // setZOrderOnTop puts the video surface above the window, so the content view cannot
            // cover it. The black backgrounds fill the area around the centred video.
            playerView.setBackground(new ColorDrawable(Color.BLACK));
            relativeLayout = new RelativeLayout(activity);
            relativeLayout.setBackground(new ColorDrawable(Color.BLACK));
            //视频居中显示
            RelativeLayout.LayoutParams rlparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // WRAP_CONTENT plus both centre rules keep the player centred; the view sets its own
            // final size once the video is prepared.
            rlparams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            rlparams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            relativeLayout.addView(playerView, rlparams);
            //界面限制在界面内
            FrameLayout.LayoutParams framelayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // The container ends up above contentView because a FrameLayout draws later children
            // over earlier ones.
            framelayout.addView(relativeLayout, framelayoutParams);
        } else {
            // Already played: no video is shown, but the listener is still called after 100 ms on
            // the main thread, giving the caller the same signal as a finished video.
            Observable.timer(100, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long ignored) {
                            if (LaunchVideoPayOverManager.this.completedListener != null) {
                                LaunchVideoPayOverManager.this.completedListener.onCompleted();
                            }
                        }
                    });
        }
        // Returned in both branches; the caller installs it in place of contentView.
        return framelayout;
    }

    /**
     * @param activity
     * @param vidoeResId
     * @param completedListener
     * @return
     */
    public boolean showSplash(final Activity activity, final int vidoeResId, OnLaunchAnimationListener completedListener) {
        //注册播放完成监听对象
        this.completedListener = completedListener;
        //判断是否提前播放
        if (!hasPlayed) {
            // Set before the try, so if building the overlay throws, this call returns false and
            // later calls go to the skip branch instead of trying again.
            hasPlayed = true;
            try {
                //直接通过DecorView获得对应的界面，在里面添加布局
                framelayout = (FrameLayout) activity.getWindow().getDecorView();
                //利用布局构造视频布局
                LaunchVideoSurfaceView playerView = new LaunchVideoSurfaceView(activity, vidoeResId, new IVideoPlayOverCallback() {
                    @Override
                    public void OnMoviePlayOver() {
                        if (framelayout != null && relativeLayout != null) {
                            framelayout.removeView(relativeLayout);
                        }
                        if (LaunchVideoPayOverManager.this.completedListener != null) {
                            LaunchVideoPayOverManager.this.completedListener.onCompleted();
                        }
                    }
                });
                //使视频显示在ContentView上方
                playerView.setZOrderOnTop(true);
                playerView.setBackground(new ColorDrawable(Color.BLACK));
                relativeLayout = new RelativeLayout(activity);
                relativeLayout.setBackground(new ColorDrawable(Color.BLACK));
                //视频居中显示
                RelativeLayout.LayoutParams rlparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rlparams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                rlparams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                relativeLayout.addView(playerView, rlparams);
                //界面限制在界面内
                FrameLayout.LayoutParams framelayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                //将RelativeLayout布局添加到DecorView上方
                framelayout.addView(relativeLayout, framelayoutParams);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Observable.timer(100, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long ignored) {
                            if (LaunchVideoPayOverManager.this.completedListener != null) {
                                LaunchVideoPayOverManager.this.completedListener.onCompleted();
                            }
                        }
                    });
            // The skip path counts as success, so false is returned only after an exception.
            return true;
        }
        return false;
    }


}
