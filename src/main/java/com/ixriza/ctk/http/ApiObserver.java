/*
 * Turns each API reply into string callbacks. onNext casts the emitted value to ApiResponse, and
 * handleResponse sends URL-decoded data to onSuccess or a ServerBusinessException to onFailure.
 * Stream errors also reach onFailure, and onFinish runs after both error and completion.
 */
package com.ixriza.ctk.http;

import android.text.TextUtils;

import io.reactivex.observers.DisposableObserver;

import java.net.URLDecoder;

public abstract class ApiObserver extends DisposableObserver {

    @Override
    public void onNext(Object value) {
        // The cast assumes every item is an ApiResponse, and a wrong type throws here, outside
        // handleResponse's try.
        ApiResponse response = (ApiResponse) value;
        handleResponse(response);
    }

    public void handleResponse(ApiResponse response) {
        if (response.isSuccess()) {
            try {
                // A null data field is treated as empty; any other content is URL-decoded.
                Object data = response.getData();
                // String.valueOf turns non-string data into its toString text before it is
                // decoded.
                String content = data == null ? null : String.valueOf(data);
                if (TextUtils.isEmpty(content)) {
                    content = "";
                } else {
                    //对下发的数据做urlDecode处理
                    content = URLDecoder.decode(content, "UTF-8");
                }
                onSuccess(content);
            } catch (Exception e) {
                e.printStackTrace();
                Throwable throwable = new ServerBusinessException(ServerBusinessException.LOCAL_ERROR_CODE, e.getMessage());
                notifyError(throwable);
            }
        } else {
            // Any non-zero code goes to onFailure with the server's own code and message.
            Throwable throwable = new ServerBusinessException(response.getCode(), response.getMessage());
            notifyError(throwable);
        }
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        notifyError(e);
        onFinish();
    }

    @Override
    public void onComplete() {
        onFinish();
    }

    /**
     * 请求成功的回调
     */
    public abstract void onSuccess(String content);

    /**
     * 请求失败的回调
     */
    public void onFailure(Throwable throwable) {
    }

    private void notifyError(Throwable throwable) {
        onFailure(throwable);
    }

    /**
     * 请求结束的回调
     */
    public void onFinish() {
    }

}
