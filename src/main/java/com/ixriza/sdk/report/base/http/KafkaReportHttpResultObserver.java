/*
 * Handles replies from the kafka-report service on top of BaseObserver. A reply marked successful
 * has its data URL-decoded and handed to the subclass's onSuccess. A reply marked failed, a
 * failure while decoding or inside onSuccess, and a transport error are each logged through
 * IxriZaLogger and then routed by dispatchError. dispatchError lets subclasses claim network or
 * server errors through the two handle methods. It calls onFailed only for errors nobody claimed,
 * and can first show the server message as a toast.
 */
package com.ixriza.sdk.report.base.http;

import android.text.TextUtils;
import android.util.Log;

import com.ixriza.sdk.component.http.observer.BaseObserver;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.report.base.KafkaReportHttpResultModel;

import java.net.ConnectException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public abstract class KafkaReportHttpResultObserver extends BaseObserver<KafkaReportHttpResultModel> {
    private static final String UTF8 = "UTF-8";
    private static final String LOCAL_ERROR_CODE = "LocalError";
    private static final String LOCAL_ERROR_MESSAGE = "rspdata decryption failure";
    /**
     * When true, a ServerError whose code and message are both non-empty has its message shown as
     * a short toast before the subclass handlers run.
     */
    private boolean showToast;

    public KafkaReportHttpResultObserver() {
        this(false);
    }

    public KafkaReportHttpResultObserver(boolean showToast) {
        this.showToast = showToast;
    }

    public boolean isShowToast() {
        return showToast;
    }

    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }

    @Override
    protected void doOnNext(KafkaReportHttpResultModel response) {
        if (response.isSuccess()) {
            try {
                // String.valueOf turns a null data into the text "null", which is not empty and so
                // is decoded and passed on as that text; only an empty string skips decoding.
                String rspdata = String.valueOf(response.getData());
                if (TextUtils.isEmpty(rspdata)) {
                    rspdata = "";
                } else {
                    // A malformed percent escape makes decode throw, which lands in the catch
                    // below and is reported as LocalError instead of under the server's code.
                    rspdata = URLDecoder.decode(rspdata, UTF8);
                }
                // Exceptions thrown by the subclass's onSuccess are caught by the same handler, so
                // they also surface as a LocalError ServerError through dispatchError.
                onSuccess(rspdata);
            } catch (Throwable e) {
                // Logging has its own try, so a failure while logging cannot stop the error from
                // being dispatched.
                try {
                    Map<String, String> extraInfo = new HashMap<String, String>();
                    extraInfo.put("where", "SdkHttpResultObserver|doOnNext");
                    extraInfo.put("what", response.toString());
                    extraInfo.put("exception", Log.getStackTraceString(e));
                    IxriZaLogger.logInfo("serverApiParseError", extraInfo);
                } catch (Throwable exp) {
                    exp.printStackTrace();
                }
                dispatchError(new ServerError(LOCAL_ERROR_CODE, LOCAL_ERROR_MESSAGE));
            }
        } else {
            try {
                Map<String, String> extraInfo = new HashMap<String, String>();
                extraInfo.put("where", "SdkHttpResultObserver|doOnNext");
                extraInfo.put("what", response.toString());
                IxriZaLogger.logInfo("serverApiError", extraInfo);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // Carries the server's own code and message, so handleServerError and the toast see
            // them unchanged.
            dispatchError(new ServerError(response.getCode(), response.getMessage()));

        }
    }

    @Override
    protected void doOnError(Throwable e) {
        try {
            Map<String, String> extraInfo = new HashMap<String, String>();
            extraInfo.put("where", "SdkHttpResultObserver|doOnError");
            extraInfo.put("exception", Log.getStackTraceString(e));
            IxriZaLogger.logInfo("networkError", extraInfo);
        } catch (Throwable exp) {
            exp.printStackTrace();
        }
        if (e != null) {
            e.printStackTrace();
        }
        // After dispatching, doOnComplete is called directly; it is empty here, but an override
        // will also run after network errors.
        dispatchError(e);
        doOnComplete();

    }

    @Override
    protected void doOnStart() {

    }

    @Override
    protected void doOnComplete() {

    }

    protected void onFailed(Throwable error) {

    }

    protected abstract void onSuccess(String rspdata) throws Exception;

    /**
     * Only ConnectException and ServerError are offered to the handle methods; any other
     * throwable, and a null, go straight to onFailed. For example, a LocalError ServerError with
     * showToast true shows "rspdata decryption failure", then calls
     * handleServerError("LocalError"), which returns false by default, so onFailed runs.
     */
    private void dispatchError(Throwable e) {
        if (e == null) {
            onFailed(null);
        } else {
            boolean result = false;
            if (e instanceof ConnectException) {
                //网络错误
                result = handleNetworkUnavailableError(e);
            } else if (e instanceof ServerError) {
                ServerError serverError = (ServerError) e;
                if (showToast) {
                    if (!TextUtils.isEmpty(serverError.rtnCode) && !TextUtils.isEmpty(serverError.getMessage())) {
                        handleShowServerErrorToast(serverError.rtnCode, serverError.getMessage());
                    }
                }
                result = handleServerError(serverError.rtnCode);
            }
            if (!result) {
                onFailed(e);
            }
        }
    }

    /**
     * 处理网络连接错误
     *
     * @param error 错误原因
     * @return 如果已经处理了, 返回true, 否则返回false
     */
    protected boolean handleNetworkUnavailableError(Throwable error) {
        // Returning true tells dispatchError the error is handled and suppresses onFailed; the
        // default false lets it through.
        return false;
    }

    /**
     * 处理自定义错误Error, 原因：业务级错误处理
     *
     * @param rtnCode 错误码code
     * @return 如果已经处理了, 返回true, 否则返回false
     */
    protected boolean handleServerError(String rtnCode) {
        return false;
    }

    /**
     * Shows only the message; rtnCode is unused here but is available to overrides.
     */
    protected void handleShowServerErrorToast(String rtnCode, String message) {
        ToastUtil.showToastShort(IxriZaCore.getApplicationContext(), message);
    }

    /**
     * An inner, non-static Throwable, so each instance holds a reference to the observer that
     * created it; rtnCode is package-private and read directly by dispatchError.
     */
    public class ServerError extends Throwable {
        String rtnCode;

        ServerError(String rtnCode, String rtnMessage) {
            super(rtnMessage);
            this.rtnCode = rtnCode;
        }
    }
}
