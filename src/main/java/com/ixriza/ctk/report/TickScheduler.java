/*
 * Runs a repeating timer that tells registered listeners to do periodic work, and keeps it running
 * only while the app is in the foreground with network access. start records the context, creates
 * the disposable container and subscribes to background and network changes from CTKLibrary, and
 * those callbacks start or stop the timer. Each timer emission calls onTick on every listener on
 * an RxJava io thread, and each stop calls onStop on every listener.
 */
package com.ixriza.ctk.report;

import android.content.Context;

import com.ixriza.ctk.CTKLibrary;
import com.ixriza.ctk.device.Logger;
import com.ixriza.ctk.network.NetworkUtils2;
import com.ixriza.ctk.settings.ConfigManager;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class TickScheduler implements CTKLibrary.AppBackgroundListener, CTKLibrary.NetworkStatusListener {

    private static final String TAG = Logger.tagPrefix + TickScheduler.class.getSimpleName();

    private Context context;

    private ArrayList<TickListener> listeners = new ArrayList<>();

    /**
     * Guards against a second timer. It is set only inside the synchronized start and stop
     * methods, and is volatile so that reads made outside the lock see the latest value.
     */
    private volatile boolean running;

    private CompositeDisposable disposables;

    public static TickScheduler getInstance() {

        return InstanceHolder.instance;
    }

    private TickScheduler() {

    }

    @Override
    public void onAppBackgroundStatusChanged(boolean isOnBackground) {

        // Coming to the foreground still needs network access, which canStart checks; going to the
        // background stops the timer regardless.
        if (isOnBackground) {
            this.stopTicking();
        } else {
            this.startTicking();
        }
    }

    @Override
    public void onAppNetworkStatusChanged(boolean isNetworkOK) {

        if (isNetworkOK) {
            this.startTicking();
        } else {
            this.stopTicking();
        }
    }

    /**
     * 初始化调度器，注册前后台及网络状态监听，并尝试启动
     */
    public void start(Context context) {

        // Must run before startTicking or stopTicking, because both use disposables and canStart
        // needs the context.
        this.context = context;
        this.disposables = new CompositeDisposable();
        this.running = false;

        CTKLibrary.getInstance().registerAppBackgroundStatusListener(this);
        CTKLibrary.getInstance().registerAppNetworkStatusListener(this);

        this.startTicking();
    }

    public void addListener(TickListener listener) {

        // Duplicates are ignored, so a listener registered twice still gets one onTick per
        // emission.
        if (!this.listeners.contains(listener)) {

            this.listeners.add(listener);
        }
    }

    public void removeListener(TickListener listener) {

        this.listeners.remove(listener);
    }

    private boolean canStart() {

        // All three must hold: not already running, app in the foreground, and network connected.
        return !this.running
                && !CTKLibrary.getInstance().isOnBackground()
                && NetworkUtils2.isConnected(context);
    }

    public synchronized void startTicking() {

        Logger.logError(TAG, "准备启动调度器");

        if (!this.canStart()) {

            Logger.logError(TAG, "调度器不启动，原因是：" + (this.running ? "调度器已经在运行中了"
                    : (CTKLibrary.getInstance().isOnBackground() ? "应用在后台" : "网络无法访问")));
            return;
        }

        DisposableObserver disposableObserver = new DisposableObserver() {

            @Override
            protected void onStart() {

                super.onStart();

                Logger.logError(TAG, "调度器开始启动。当前启动的线程名是：" + Thread.currentThread().getName());
            }

            @Override
            public void onNext(Object o) {

                // Emissions are Long counts starting at 0.
                tick((Long) o);
            }

            public void tick(Long count) {

                Logger.logError(TAG, "调度器开始执行第" + count + "次。当前执行的线程名是：" + Thread.currentThread().getName());

                for (TickListener listener : listeners) {

                    listener.onTick();
                }
            }

            @Override
            public void onError(Throwable e) {

                Logger.logError(TAG, "调度器发生异常：\n" + e);
            }

            @Override
            public void onComplete() {

                Logger.logError(TAG, "调度器结束");
            }
        };

        // 按配置的上报周期（秒）定时执行，首次执行也延迟一个周期
        Observable.interval(ConfigManager.getInstance().getPeriod(), ConfigManager.getInstance().getPeriod(), TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(disposableObserver);

        // The observer is kept in disposables so stopTicking can cancel the interval. The period
        // was read once above, so a changed period takes effect only when ticking is restarted.
        disposables.add(disposableObserver);

        this.running = true;

        Logger.logError(TAG, "调度器启动成功");
    }

    public synchronized void stopTicking() {

        Logger.logError(TAG, "调度器关闭");

        // This runs even when no timer is active, so listeners get onStop on every background or
        // network-loss event.
        this.running = false;
        // clear disposes every held subscription and leaves the container usable, so a later
        // startTicking can add a new one.
        this.disposables.clear();

        for (TickListener listener : this.listeners) {

            listener.onStop();
        }
    }

    private static class InstanceHolder {

        private static final TickScheduler instance = new TickScheduler();
    }

    public interface TickListener {

        void onTick();

        void onStop();
    }
}
