/*
 * Takes a picture for the player's avatar from the camera or the gallery, crops its centre square,
 * scales it to cropSize, compresses it to JPEG, Base64-encodes it and posts it with the player's
 * ids. It also reports other players' avatars, asks for the latest avatar's review state and turns
 * avatar paths into URLs. Control flows from captureAvatar or pickAvatar to start, which keeps the
 * one pendingCallback. The host then forwards the activity result to onAvatarResult, which goes on
 * to crop, upload, request and the Answer adapter, and finally the caller's callback. cropSize and
 * pendingCallback are static, so only one capture or pick can wait at a time.
 */
package com.ixriza.sdk.portrait;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.IOUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.core.provider.AccountProvider;
import com.ixriza.sdk.core.serverconfig.ServerConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.portrait.callback.GetLatestAvatarInfoCallback;
import com.ixriza.sdk.portrait.callback.OnReportAvatarCallback;
import com.ixriza.sdk.portrait.callback.OnSubmitAvatarCallback;
import com.ixriza.sdk.portrait.entity.GetLatestAvatarInfoResp;
import com.ixriza.sdk.portrait.entity.SubmitAvatarResp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;

/**
 * The player's avatar: taken with the camera or picked from the gallery, then uploaded. The host
 * activity hands every activity result here; only the avatar's own request codes are taken.
 */
public class IxriZaAvatar {

    /**
     * Both codes are distinct so that onAvatarResult can tell its own results apart and ignore
     * every other request code.
     */
    static final int REQUEST_CODE_CAPTURE = 0x5B01;
    static final int REQUEST_CODE_PICK = 0x5B02;

    /** Error codes given to the callbacks. */
    public static final int ERROR_CANCELLED = 1;
    public static final int ERROR_NO_APP = 2;
    public static final int ERROR_BAD_IMAGE = 3;
    public static final int ERROR_NETWORK = 4;
    public static final int ERROR_SERVER = 5;
    public static final int ERROR_BAD_PARAM = 6;

    /** Review states of an avatar: none uploaded, in review, approved, frozen after reports. */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_REVIEWING = 1;
    public static final int STATUS_APPROVED = 2;
    public static final int STATUS_FROZEN = 3;

    /**
     * Stays 200 until init passes a positive size. crop reads it when the result arrives, so an
     * init call between start and result applies to that picture.
     */
    private static int cropSize = 200;
    /** The capture or pick waiting for its activity result; a new one replaces it. */
    private static OnSubmitAvatarCallback pendingCallback;

    /** The side in pixels of the square picture that is uploaded. */
    public static void init(int size) {
        // Zero or negative sizes are ignored and the previous size is kept; for example, init(0)
        // leaves 200.
        if (size > 0) {
            cropSize = size;
        }
    }

    /**
     * The result comes back through onAvatarResult with REQUEST_CODE_CAPTURE, and the picture is
     * read from the intent's extras.
     */
    public static void captureAvatar(Activity activity, OnSubmitAvatarCallback callback) {
        start(activity, new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_CAPTURE, callback);
    }

    /**
     * Any image type is accepted; the chosen content URI is opened and decoded in onAvatarResult.
     */
    public static void pickAvatar(Activity activity, OnSubmitAvatarCallback callback) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        start(activity, intent, REQUEST_CODE_PICK, callback);
    }

    private static void start(Activity activity, Intent intent, int requestCode, OnSubmitAvatarCallback callback) {
        // A null activity, or no app able to handle the intent, answers ERROR_NO_APP at once
        // without touching pendingCallback, so an earlier pending capture still waits. The
        // callback must not be null here.
        if (activity == null || intent.resolveActivity(activity.getPackageManager()) == null) {
            callback.onError(ERROR_NO_APP);
            return;
        }
        // The callback is stored before launching. A second start before the first result replaces
        // it, so only the latest callback hears that result.
        pendingCallback = callback;
        activity.startActivityForResult(intent, requestCode);
    }

    public static void onAvatarResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Returning early on foreign codes lets the host forward every activity result without
        // filtering.
        if (requestCode != REQUEST_CODE_CAPTURE && requestCode != REQUEST_CODE_PICK) {
            return;
        }
        // The callback is taken and cleared before any other check, so it is answered at most once
        // and a duplicate result finds nothing pending.
        OnSubmitAvatarCallback callback = pendingCallback;
        pendingCallback = null;
        if (callback == null) {
            return;
        }
        // Any result other than RESULT_OK, or a missing intent, counts as a cancel.
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onError(ERROR_CANCELLED);
            return;
        }
        Bitmap picture = null;
        // Any Throwable from opening or decoding, OutOfMemoryError included, is logged and leaves
        // picture null, which ends as ERROR_BAD_IMAGE.
        try {
            if (requestCode == REQUEST_CODE_CAPTURE) {
                // Without EXTRA_OUTPUT the camera app returns its picture in the "data" extra.
                picture = (Bitmap) data.getParcelableExtra("data");
            } else if (data.getData() != null) {
                // A pick whose intent has no data URI skips this and leaves picture null.
                InputStream in = activity.getContentResolver().openInputStream(data.getData());
                try {
                    // decodeStream gives null for content it cannot decode, which ends as
                    // ERROR_BAD_IMAGE.
                    picture = BitmapFactory.decodeStream(in);
                } finally {
                    // Closing in finally releases the stream even when decoding throws.
                    IOUtil.closeQuietly(in);
                }
            }
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
        if (picture == null) {
            callback.onError(ERROR_BAD_IMAGE);
            return;
        }
        upload(crop(picture), callback);
    }

    /** The centre square of the picture, scaled to the crop size. */
    private static Bitmap crop(Bitmap picture) {
        // Example: a 640x480 picture gives side 480 and offsets (80, 0); that 480x480 square is
        // then scaled to cropSize, 200x200 by default.
        int side = Math.min(picture.getWidth(), picture.getHeight());
        Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2,
                (picture.getHeight() - side) / 2, side, side);
        // The filter flag asks for smoothed scaling; sides smaller than cropSize are scaled up.
        return Bitmap.createScaledBitmap(square, cropSize, cropSize, true);
    }

    private static void upload(Bitmap avatar, final OnSubmitAvatarCallback callback) {
        // The JPEG is compressed at quality 90 into memory; NO_WRAP keeps the Base64 text on one
        // line inside the request params.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        avatar.compress(Bitmap.CompressFormat.JPEG, 90, out);
        final Map<String, Object> params = playerParams();
        params.put("image", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        params.put("format", "jpg");
        // onUploading runs on the calling thread before the request is handed to IxriZaHttp.
        callback.onUploading();
        // The generator defers building the Observable until IxriZaHttp executes it, and api()
        // resolves the base URL at that moment.
        request(new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                return api().upload(SdkRequestBodyFactory.createRequestBody(params));
            }
        }, new Answer() {
            @Override
            void onSuccess(String data) {
                // The reply data is parsed with a new Gson each time; the callback gets whatever
                // fields the reply held.
                callback.onSuccess(new Gson().fromJson(data, SubmitAvatarResp.class));
            }

            @Override
            void onError(int code) {
                callback.onError(code);
            }
        });
    }

    /** Reports another player's avatar, given by the path the game shows. */
    public static void reportAvatar(String avatarUrl, final OnReportAvatarCallback callback) {
        // A null or empty path answers ERROR_BAD_PARAM and sends nothing.
        if (TextUtils.isEmpty(avatarUrl)) {
            callback.onError(ERROR_BAD_PARAM);
            return;
        }
        final Map<String, Object> params = playerParams();
        params.put("avatarUrl", avatarUrl);
        request(new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                return api().report(SdkRequestBodyFactory.createRequestBody(params));
            }
        }, new Answer() {
            @Override
            void onSuccess(String data) {
                // The reply data is ignored; only success is passed on.
                callback.onSuccess();
            }

            @Override
            void onError(int code) {
                callback.onError(code);
            }
        });
    }

    /**
     * Takes no input: playerParams alone says whose latest avatar is asked for.
     */
    public static void getLatestAvatarInfo(final GetLatestAvatarInfoCallback callback) {
        final Map<String, Object> params = playerParams();
        request(new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                return api().latest(SdkRequestBodyFactory.createRequestBody(params));
            }
        }, new Answer() {
            @Override
            void onSuccess(String data) {
                callback.onSuccess(new Gson().fromJson(data, GetLatestAvatarInfoResp.class));
            }

            @Override
            void onError(int code) {
                callback.onError(code);
            }
        });
    }

    /**
     * The URL of an avatar path: the server config's avatar prefix before the path; a full URL or
     * a missing prefix gives the path as it is.
     */
    public static String getAvatarUrl(String path) {
        // A null path gives "", an empty path is returned as it is, and http or https URLs are
        // left untouched.
        if (TextUtils.isEmpty(path) || path.startsWith("http://") || path.startsWith("https://")) {
            return path == null ? "" : path;
        }
        // The config is read on every call, so a newer avatar prefix applies at once; no config
        // behaves like a missing prefix.
        ServerConfig serverConfig = ServerConfigManager.getInstance().getServerConfig();
        String prefix = serverConfig == null ? null : serverConfig.getAvatarPrefix();
        if (TextUtils.isEmpty(prefix)) {
            return path;
        }
        // Exactly one slash joins the two parts: "a/" with "/x.jpg" drops the path's slash, "a"
        // with "x.jpg" adds one, and "a/" with "x.jpg" joins directly, each giving "a/x.jpg".
        if (prefix.endsWith("/") && path.startsWith("/")) {
            path = path.substring(1);
        } else if (!prefix.endsWith("/") && !path.startsWith("/")) {
            prefix = prefix + "/";
        }
        return prefix + path;
    }

    /** Who the avatar belongs to: the account, and the game role when the game has told it. */
    private static Map<String, Object> playerParams() {
        // Each call builds a new map, so the extra keys one request adds never leak into another.
        Map<String, Object> params = new HashMap<>();
        params.put("userId", AccountProvider.getUserId());
        params.put("gameUserId", IxriZaCore.getGamePlayerId());
        params.put("serverId", IxriZaCore.getGameServerId());
        return params;
    }

    private static AvatarApiService api() {
        // The AVATAR base URL is looked up on every call rather than kept.
        return IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl(SdkHttpUrlManager.AVATAR), AvatarApiService.class);
    }

    private static void request(IAsyncObservableGenerator<SdkHttpResult> generator, final Answer answer) {
        // The observer's outcomes become two: the data string on success, ERROR_NETWORK when the
        // network is unavailable, and ERROR_SERVER for any other failure.
        IxriZaHttp.execute(generator, new SdkHttpResultObserver(false) {
            @Override
            protected void onSuccess(String data) {
                answer.onSuccess(data);
            }

            @Override
            protected boolean handleNetworkUnavailableError(Throwable tr) {
                answer.onError(ERROR_NETWORK);
                return true;
            }

            @Override
            protected void onFailed(Throwable throwable) {
                answer.onError(ERROR_SERVER);
            }
        });
    }

    /**
     * Narrows each request's outcome to a data string or an error code, so each public method maps
     * it onto its own callback type.
     */
    private abstract static class Answer {
        abstract void onSuccess(String data);

        abstract void onError(int code);
    }
}
