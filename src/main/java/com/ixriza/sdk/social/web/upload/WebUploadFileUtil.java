/*
 * Builds multipart image uploads and returns them as Observables from the HTTP API service. Both
 * public methods wrap the bytes as a part named media, with a file name taken from the current
 * time in milliseconds. They add a JSON part only when params is non-empty and pick the matching
 * service overload, so both build the same request.
 */
package com.ixriza.sdk.social.web.upload;

import android.text.TextUtils;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class WebUploadFileUtil {
    /**
     * The service is created with a fixed base address; each upload call also passes its own url
     * to the service.
     */
    private static WebUploadFileApiService getUploadFileApiService() {
        return IxriZaHttp.getApiService("http://www.google.com/", WebUploadFileApiService.class);
    }

    public static Observable<SdkHttpResult> uploadFile(String url, String params, byte[] imgByte) {
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("media", System.currentTimeMillis() + ".jpg",
                         RequestBody.create(MediaType.parse("multipart/form-data"), imgByte));

        // Stays null for a null or empty params string, which selects the overload without a JSON
        // part. Example: params "{}" is non-empty and gives a two-part request.
        RequestBody requestParams = null;
        if (!TextUtils.isEmpty(params)) {
            requestParams = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),
                             params);
        }

        return (requestParams == null ? getUploadFileApiService().uploadFile(url, body) :
                getUploadFileApiService().uploadFile(url, requestParams, body));
    }

    public static Observable<SdkHttpResult> uploadMultiFile(String url, String params,
                                                            byte[] imgByte) {
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("media", System.currentTimeMillis() + ".jpg",
                         RequestBody.create(MediaType.parse("multipart/form-data"), imgByte));

        RequestBody requestParams = null;
        if (!TextUtils.isEmpty(params)) {
            requestParams = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),
                            params);
        }

        return (requestParams == null ? getUploadFileApiService().uploadFile(url, body) :
                getUploadFileApiService().uploadFile(url, requestParams, body));
    }
}
