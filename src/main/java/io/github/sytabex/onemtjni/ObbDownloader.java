/*
 * Drives the expansion-file download for the Unity side. FetchObb stores the key and salt on
 * ObbDownloadService, starts the service when files are missing and connects a client stub; after
 * the service connects, pause, resume and abort requests go through _remoteService. State changes
 * and progress are forwarded to the Unity PlatformCallReceiver object as brace-wrapped strings.
 */
package io.github.sytabex.onemtjni;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Messenger;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.unity3d.player.UnityPlayer;

public class ObbDownloader implements IDownloaderClient {

    // 下载控制应用的服务
    // (IDownloaderService 用来从 UI 中控制服务)
    private IDownloaderService _remoteService;

    // 接收下载服务回调的客户端 stub
    private IStub _downloaderClientStub;
    /**
     * Last state reported by the service; _statePaused records whether it falls in the paused
     * range.
     */
    private int _downLoadState;
    private boolean _statePaused;

    private static ObbDownloader _obbDownloader;

    public static ObbDownloader GetInstance() {
        if (_obbDownloader == null) {
            _obbDownloader = new ObbDownloader();
        }
        return _obbDownloader;
    }

    public boolean IsObbReady() {
        return FileService.IsObbReady();
    }

    /**
     * Nothing is connected when startDownloadServiceIfRequired reports that no download is
     * required, so no callbacks follow in that case; a NameNotFoundException is only printed.
     */
    public void FetchObb(String publickey, byte[] salt) {
        Log.e("ObbDownloader", "FetchObb" + publickey);
        Activity activity = Jni.GetGameActivity();
        Intent activityIntent = activity.getIntent();
        ObbDownloadService.SetPublicKey(publickey);
        ObbDownloadService.SetSALT(salt);

        try {
            // 尝试启动下载服务
            int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(Jni.GetGameActivity(),activityIntent,ObbDownloadService.class);
            if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                // 创建客户端 downloaderClientStub
                _downloaderClientStub = DownloaderClientMarshaller.CreateStub(this, ObbDownloadService.class);
                _downloaderClientStub.connect(activity);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends resume only when the last known state is paused; _remoteService is set in
     * onServiceConnected, so these request methods depend on that connection having happened.
     */
    public void RequestContinueDownload(){
        if (_statePaused) {
            _remoteService.requestContinueDownload();
            _statePaused = false;
            Log.e("ObbDownloader", "RequestContinueDownload");
        }
    }

    /**
     * Marks the state paused at once, so a second call before the next state change sends nothing.
     */
    public void RequestPauseDownload(){
        if (!_statePaused) {
            _remoteService.requestPauseDownload();
            _statePaused = true;
            Log.e("ObbDownloader", "requestPauseDownload");
        }
    }

    /**
     * Sent regardless of _statePaused.
     */
    public void RequestAbortDownload(){
        _remoteService.requestAbortDownload();
        Log.e("ObbDownloader", "RequestAbortDownload");
    }

    /**
     * Builds the proxy to the service and registers this client's messenger with it, so state and
     * progress callbacks reach this object.
     */
    @Override
    public void onServiceConnected(Messenger m) {
        // 当连接建立时，被 DownloaderClient 调用
        _remoteService = DownloaderServiceMarshaller.CreateProxy(m);
        _remoteService.onClientUpdated(_downloaderClientStub.getMessenger());
        Log.e("ObbDownloader", "onServiceConnected");
    }

    /**
     * The payload wraps the state number in braces, so state 7 is sent as "{7}".
     */
    @Override
    public void onDownloadStateChanged(int newState) {
        // 在下载状态变化的时候被 DownloaderServiceClient 调用
        _downLoadState = newState;
        // 状态 6 到 14 都是暂停状态
        _statePaused = newState >= 6 && newState <= 14;
        Log.e("ObbDownloader", "onDownloadStateChanged:" + newState);
        UnityPlayer.UnitySendMessage(Jni.CALL_UNITY_OBJECT_PLATFORMCALLRECEIVER, Jni.CALL_UNITY_OBJECT_PLATFORMCALLRECEIVER_ONOBBDOWNLOADSTATECHANGED, String.format("{%s}", newState));
    }

    /**
     * Sends overall progress, total, time remaining and current speed, each wrapped in braces and
     * joined by ';', for example "{500};{1000};{2000};{1.5}".
     */
    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // 在状态更新时被 DownloaderClientService 调用
        Log.e("ObbDownloader", "onDownloadProgress:" + progress.mCurrentSpeed);
        UnityPlayer.UnitySendMessage(Jni.CALL_UNITY_OBJECT_PLATFORMCALLRECEIVER, Jni.CALL_UNITY_OBJECT_PLATFORMCALLRECEIVER_ONOBBDOWNLOADPROGRESS, String.format("{%s};{%s};{%s};{%s}", progress.mOverallProgress, progress.mOverallTotal, progress.mTimeRemaining, progress.mCurrentSpeed));
    }
}
