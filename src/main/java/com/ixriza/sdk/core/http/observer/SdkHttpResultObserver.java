/*
 * Base observer that turns SDK server results into callbacks. A successful result has its rspData
 * URL-decoded and passed to onSuccess. A failed result, a decode or onSuccess failure, and a
 * stream error all go through one dispatch path. That path may show a toast and offers the error
 * to overridable hooks, calling onFailed only when no hook claims it. Each branch is also reported
 * through IxriZaLogger.
 */
package com.ixriza.sdk.core.http.observer;

import android.text.TextUtils;
import android.util.Log;

import com.ixriza.sdk.component.http.observer.BaseObserver;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.util.NetWorkUtil;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public abstract class SdkHttpResultObserver extends BaseObserver<SdkHttpResult> {

    private static final String UTF8 = "UTF-8";
    private static final String LOCAL_ERROR_MESSAGE = "rspdata decryption failure";

    /**
     * Governs only the server-error toast; network errors show no toast in this class.
     */
    private boolean showToast = true;

    public SdkHttpResultObserver() {
    }

    public SdkHttpResultObserver(boolean showToast) {
        this.showToast = showToast;
    }

    public boolean isShowToast() {
        return showToast;
    }

    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }

    @Override
    protected  void doOnNext(SdkHttpResult result) {
        if (result.isSuccess()) {
            try {
                String rspData = String.valueOf(result.getRspData());
                // rspData is URL-decoded as UTF-8, undoing form encoding, so a + in it becomes a
                // space.
                onSuccess(TextUtils.isEmpty(rspData) ? "" : URLDecoder.decode(rspData, UTF8));
            } catch (Throwable e) {
                try {
                    Map<String, String> hsmParams = new HashMap<>();
                    hsmParams.put("where", "SdkHttpResultObserver|doOnNext");
                    hsmParams.put("what", result.toString());
                    hsmParams.put("exception", Log.getStackTraceString(e));
                    IxriZaLogger.logInfo("serverApiParseError", hsmParams);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                dispatchError(new ServerError("LocalError",LOCAL_ERROR_MESSAGE));
            }
        } else {
            // 服务器返回错误，根据HTTP返回的结果分析错误并向用户显示错误提示
            try {
                Map<String, String> hsmParams = new HashMap<>();
                hsmParams.put("where", "SdkHttpResultObserver|doOnNext");
                hsmParams.put("what", result.toString());
                IxriZaLogger.logInfo("serverApiError", hsmParams);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            dispatchError(new ServerError(result.getRtnCode(),result.getRtnMsg()));
        }
    }

    protected abstract void onSuccess(String data) throws Exception;

    /**
     * Does nothing by default; it receives null when the dispatched error was itself null.
     */
    protected void onFailed(Throwable throwable){};

    @Override
    protected  void doOnError(Throwable e) {
        // 如果是网络等异常，则提供统一的处理和提示，各Observer不需要单独处理这些异常。
        try {
            Map<String, String> hsmParams = new HashMap<>();
            hsmParams.put("where", "SdkHttpResultObserver|doOnError");
            hsmParams.put("exception", Log.getStackTraceString(e));
            IxriZaLogger.logInfo("networkError", hsmParams);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        if(e != null) {
            e.printStackTrace();
        }
        dispatchError(e);
        try {
            // doOnComplete runs after the error dispatch, so subclasses get a completion callback
            // on failure too; a failure in it is only printed.
            doOnComplete();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    protected  void doOnStart() {
    }

    @Override
    protected  void doOnComplete() {

    }

    /**
     * Network exceptions go to handleNetworkUnavailableError, a ServerError goes to the toast and
     * handleServerError, and any other throwable goes straight to onFailed. Both hooks return
     * false by default, so onFailed is called unless a subclass overrides one to return true.
     */
    private void dispatchError(Throwable thr) {
        try {
            if (thr == null) {
                onFailed(null);
                return;
            }
            boolean resolved = false;
            if (NetWorkUtil.isNetworkException(thr)) {
                resolved = handleNetworkUnavailableError(thr);
            } else if (thr instanceof  ServerError) {
                ServerError serverError = (ServerError)thr;
                // A LocalError always has a code and the fixed message, so it shows a toast when
                // showToast is on; a server error with an empty code or message shows none.
                if (showToast && !TextUtils.isEmpty(serverError.rtnCode)
                        && !TextUtils.isEmpty(serverError.getMessage())) {
                    handleShowServerErrorToast(serverError.rtnCode, serverError.getMessage());
                }
                resolved = handleServerError(serverError.rtnCode, serverError.getMessage());
            }
            if (!resolved) {
                onFailed(thr);
            }
        } catch (Throwable throwable) {
            // Exceptions from hooks or onFailed are logged and not rethrown.
            IxriZaLogger.logError(throwable);
        }
    }

    protected boolean handleNetworkUnavailableError(Throwable tr) {
        return false;
    }

    protected boolean handleServerError(String rtnCode, String errorMsg) {
        //默认的错误处理
        return false;
    }

    protected void handleShowServerErrorToast(String rtnCode, String message) {
        ToastUtil.showToastShort(IxriZaCore.getApplicationContext(), message);
    }

    /**
     * A non-static inner class, so it is created through an observer instance; rtnCode holds the
     * server code or LocalError.
     */
    public class ServerError extends Throwable {

        String rtnCode;

        ServerError(String rtnCode, String message) {
            super(message);
            this.rtnCode = rtnCode;
        }
    }
}
