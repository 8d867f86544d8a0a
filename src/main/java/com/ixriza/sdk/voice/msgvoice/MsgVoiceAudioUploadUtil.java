/*
 * Signs the request and sends the file as a multipart upload, then turns the server's reply into a
 * file id or a failure. handler.onStart runs before the request is made. Each outcome goes to
 * onUploadSuccess or onUploadFailed, and onFinish is called from the observer's doOnComplete.
 */
package com.ixriza.sdk.voice.msgvoice;

import android.text.TextUtils;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;

import org.json.JSONObject;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Uploads a recorded voice file to the voice server, which answers with the id it keeps it under.
 */
public class MsgVoiceAudioUploadUtil {

    public interface UploadFileHandler {
        void onStart();

        void onUploadSuccess(String fileId);

        void onUploadFailed(Throwable error);

        /** After success or failure. */
        void onFinish();
    }

    public static void upload(File file, final UploadFileHandler handler) {
        String appId = IxriZaCore.getGameAppId();
        String appKey = IxriZaCore.getGameAppKey();
        // The same timestamp string goes into both the sign and the query, so the two always
        // match.
        String timeStr = String.valueOf(System.currentTimeMillis());
        // Signed as the download is: md5 of "appid=<id>&timestamp=<ms>" followed by the app key.
        String sign = VoiceFileUtils.md5("appid=" + (appId != null ? appId : "") + "&timestamp=" + timeStr
                + (appKey != null ? appKey : ""));
        // A null id or key is signed as nothing rather than as the text "null", while the raw
        // appId still goes into the query. The file body is streamed from disk under the form
        // field "file", with its local name and the type audio/amr.
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(),
                RequestBody.create(MediaType.parse("audio/amr"), file));
        // onStart runs on the caller's thread, before the request is sent.
        handler.onStart();
        IxriZaHttp.execute(IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl(SdkHttpUrlManager.VOICE),
                MsgVoiceApiService.class).upload(appId, timeStr, sign, part), new SdkHttpResultObserver(false) {
            @Override
            protected void onSuccess(String data) {
                String fileId = null;
                try {
                    // optString gives "" when fileid is missing, and a reply that is not JSON
                    // leaves fileId null; the empty check below treats both as failure.
                    fileId = new JSONObject(data).optString("fileid");
                } catch (Exception e) {
                    // not JSON: no file id
                }
                if (TextUtils.isEmpty(fileId)) {
                    // The raw reply data goes into the exception message, so the failure shows
                    // what the server sent.
                    handler.onUploadFailed(new IllegalStateException("no file id in " + data));
                } else {
                    handler.onUploadSuccess(fileId);
                }
            }

            @Override
            protected void onFailed(Throwable throwable) {
                handler.onUploadFailed(throwable);
            }

            @Override
            protected void doOnComplete() {
                handler.onFinish();
            }
        });
    }
}
