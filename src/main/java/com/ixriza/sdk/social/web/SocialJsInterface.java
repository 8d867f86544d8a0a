/*
 * Bridges a WebView page to native SDK features. JavaScript calls request(method, json); the
 * envelope is parsed into a JsRequestDataWrapper, handled on a shared five-thread pool, and routed
 * by name in onReceiveJsRequest. Handlers read inputs from the wrapper's params string, put a
 * result map into the same wrapper and pass it to response(), which strips the params and runs the
 * page's response function with the JSON. On bad input some handlers send no reply, while others
 * reply with a result/error pair. Image picking spans two calls: chooseImage stores the pending
 * wrapper in fields and starts a picker with request code 8888, and onActivityResult later
 * completes the request and clears those fields.
 */
package com.ixriza.sdk.social.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.ixriza.sdk.callback.share.ShareCallback;
import com.ixriza.sdk.callback.social.game.GameActionCallback;
import com.ixriza.sdk.callback.social.game.GameSupportAction;
import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.permission.OnPermissionResultListener;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.BitmapUtil;
import com.ixriza.sdk.component.util.DeviceUtil;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.IxriZaPermission;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.core.provider.AccountProvider;
import com.ixriza.sdk.core.provider.ShareProvider;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.core.util.DecryptUtil;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.core.util.OmtSimpleCache;
import com.ixriza.sdk.core.util.ThreadPool;
import com.ixriza.sdk.identifier.IxriZaIdentifier;
import com.ixriza.sdk.social.R;
import com.ixriza.sdk.social.util.DeviceInfoBuilder;
import com.ixriza.sdk.social.util.MediaScanHelper;
import com.ixriza.sdk.social.util.MediaStoreHelper;
import com.ixriza.sdk.social.util.Base64ImageSaver;
import com.ixriza.sdk.social.util.SocialLinkRouter;
import com.ixriza.sdk.social.util.SchedulerHelper;
import com.ixriza.sdk.social.util.ImageDownloadSaver;
import com.ixriza.sdk.social.faq.FAQManager;
import com.ixriza.sdk.social.game.GameCallbackManager;
import com.ixriza.sdk.social.handler.IMRequestHandler;
import com.ixriza.sdk.social.handler.ImageUploadHandler;
import com.ixriza.sdk.social.handler.ReportHandler;
import com.ixriza.sdk.social.web.model.ChooseWrapper;
import com.ixriza.sdk.social.web.model.EncryptWrapper;
import com.ixriza.sdk.social.web.model.ImageWrapper;
import com.ixriza.sdk.social.web.model.JsRequestDataWrapper;
import com.ixriza.sdk.social.web.model.LinkWrapper;
import com.ixriza.sdk.social.web.model.LocalStorageWrapper;
import com.ixriza.sdk.social.web.model.PackageWrapper;
import com.ixriza.sdk.social.web.model.PermissionWrapper;
import com.ixriza.sdk.social.web.model.ShareWrapper;
import com.ixriza.sdk.social.web.model.UploadWrapper;
import com.ixriza.sdk.social.web.upload.WebUploadFileUtil;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class SocialJsInterface extends JsInterface {

    /**
     * Share channel codes matched against ShareWrapper.getType() in getSharePlatform. COPYLINK has
     * no case there, so a share with type 4 maps to null and nothing is shared.
     */
    public static final int FACEBOOK = 1;
    public static final int TWITTER = 2;
    public static final int WHATSAPP = 3;
    public static final int COPYLINK = 4;
    public static final int WECHATFRIENDS = 5;
    public static final int WECHATCIRCLES = 6;
    public static final int INSTAGRAM = 7;

    /**
     * Lower-case prefixes saveImage uses to tell a downloadable URL from base64 image data.
     * Because "https" itself starts with "http", the first check already covers both.
     */
    public static final String HTTP = "http";
    public static final String HTTPS = "https";

    /**
     * Static, so every SocialJsInterface instance shares the same five worker threads. At most
     * five JavaScript requests run at once across all instances, and the rest queue.
     */
    private static ExecutorService mExecutorService = ThreadPool.newFixedThreadPool("SocialJsInterface", 5);
    /**
     * One IM handler per interface instance, reused for all four IM methods, so any state it keeps
     * spans those calls. Report and image-upload handlers, by contrast, are created fresh for each
     * request.
     */
    private IMRequestHandler imHandler = new IMRequestHandler(new JsResponseHandler(this));
    /**
     * Only read when building a ReportHandler, so it is null unless the traceId constructor was
     * used.
     */
    private String mTraceId;
    /**
     * Pending image-choice request, set by chooseImage and consumed by onChooseFile. Only one
     * choice can be pending: a second chooseImage before the picker returns replaces the first,
     * and the first then never gets a reply.
     */
    private JsRequestDataWrapper mChooseJsRequestDataWrapper;
    private ChooseWrapper mChooseWrapper;
    /**
     * Reported to the page by getNativeInfo. Only the boolean constructor sets it.
     */
    private boolean isPreload = false;
    /**
     * Fixed at construction. On Android 10 (Q) and later it selects MediaStore-based saving and
     * copying; before that it selects file paths plus media scanning.
     */
    private boolean isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

    public SocialJsInterface() {
    }

    /**
     * Used when report calls should carry a trace id to ReportHandler.
     */
    public SocialJsInterface(String traceId) {
        this.mTraceId = traceId;
    }

    /**
     * Marks the page as preloaded, which getNativeInfo passes on to the page.
     */
    public SocialJsInterface(boolean preLoad) {
        this.isPreload = preLoad;
    }

    @Override
    public String getJsInterfaceName() {
        return "social";
    }

    /**
     * Sends a single-entry result map: for example, key "isShowAid" with value true becomes
     * {"isShowAid": true}. A null wrapper means nothing is sent.
     */
    public void response(JsRequestDataWrapper jsRequestDataWrapper, String key, Object val) {
        if (jsRequestDataWrapper == null) {
            return;
        }
        Map<String, Object> responseMap = new HashMap<>();
        responseMap.put(key, val);
        jsRequestDataWrapper.setRspData(responseMap);
        response(jsRequestDataWrapper);
    }

    /**
     * Common reply shape for yes/no operations, always with both "result" and "error" keys; error
     * is "" on success. A null wrapper is ignored and nothing is sent.
     */
    private void responseBooleanResult(JsRequestDataWrapper jsRequestDataWrapper, boolean result, String error) {
        if (jsRequestDataWrapper == null) {
            return;
        }
        Map<String, Object> responseMap = new HashMap<>();
        responseMap.put("result", result);
        responseMap.put("error", error);
        jsRequestDataWrapper.setRspData(responseMap);
        response(jsRequestDataWrapper);
    }

    /**
     * Entry point invoked from JavaScript on the WebView bridge thread. An empty method, or an
     * envelope that does not yield a wrapper, is dropped with no reply, so the page's callback for
     * that call never fires. Work is handed to the pool so that slow handlers do not hold the
     * bridge thread. If the pool rejects the task, the error is only logged.
     */
    @JavascriptInterface
    public void request(final String method, final String jsonRequestDts) {
        if (TextUtils.isEmpty(method)) {
            return;
        }

        final JsRequestDataWrapper wrapper = JsRequestDataWrapper.fromJson(jsonRequestDts);
        if (wrapper == null) {
            return;
        }

        try {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    onReceiveJsRequest(method, wrapper);
                }
            });
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * Dispatches by method name; the method is known to be non-empty because request() filters it.
     * getSysSettings, getGameInfos and getGameSettings all end in getServerConfig. Names not
     * listed get an "interface not exist" reply rather than silence. This runs on a pool thread,
     * so UI work is reached through mActivity or SchedulerHelper.
     */
    protected void onReceiveJsRequest(String method, JsRequestDataWrapper wrapper) {
        switch (method) {
            case "getUser":
                getUser(wrapper);
                break;
            case "getConfig":
                getConfig(wrapper);
                break;
            case "isPackageInstalled":
                isPackageInstalled(wrapper);
                break;
            case "getGameInfos":
                getGameInfos(wrapper);
                break;
            case "getGameSettings":
                getGameSettings(wrapper);
                break;
            case "getSysSettings":
                getSysSettings(wrapper);
                break;
            case "openGooglePlayLink":
                openGooglePlayLink(wrapper);
                break;
            case "requestPermission":
                requestPermission(wrapper);
                break;
            case "requestSDCardPermission":
                requestSDCardPermission(wrapper);
                break;
            case "requestSharePhotoPermission":
                requestSharePhotoPermission(wrapper);
                break;
            case "requestSendPhotoPermission":
                requestSendPhotoPermission(wrapper);
                break;
            case "openLink":
                openLink(wrapper);
                break;
            case "chooseImage":
                chooseImage(wrapper);
                break;
            case "closePage":
                closePage();
                break;
            case "uploadImage":
                uploadImage(wrapper);
                break;
            case "getGamePlayer":
                getGamePlayer(wrapper);
                break;
            case "isShowAid":
                isShowAid(wrapper);
                break;
            case "share":
                share(wrapper);
                break;
            case "getDevice":
                getDevice(wrapper);
                break;
            case "saveImage":
                saveImage(wrapper);
                break;
            case "openGameMall":
                openGameMall();
                break;
            case "openEventCenter":
                openGameEventCenter();
                break;
            case "localStorageSetItem":
                setLocalStorageItem(wrapper);
                break;
            case "localStorageGetItem":
                getLocalStorageItem(wrapper);
                break;
            case "localStorageRemoveItem":
                removeLocalStorageItem(wrapper);
                break;
            case "log":
                logWebview(wrapper);
                break;
            case "getNativeInfo":
                getNativeInfo(wrapper);
                break;
            case "reportInfo":
            case "reportError":
                // A new handler is built for each report call, carrying mTraceId (null when not
                // set).
                ReportHandler reportHandler = new ReportHandler(new JsResponseHandler(this), mTraceId);
                reportHandler.doRequest(method, wrapper);
                break;
            case "setUpIMConnectServer":
            case "closeIMConnectServer":
            case "openIMSingleConversation":
            case "openIMAllConversations":
                // Uses the shared instance from the field, so connect, close and open-conversation
                // calls all go through the same handler.
                imHandler.doRequest(method, wrapper);
                break;
            case "getServerConfig":
                getServerConfig(wrapper);
                break;
            case "aesEncrypt":
                aesEncrypt(wrapper);
                break;
            case "aesDecrypt":
                aesDecrypt(wrapper);
                break;
            case "openExternalLink":
                openExtLink(wrapper);
                break;
            case "chooseMultiImages":
            case "uploadMultiImages":
                // A fresh handler for each multi-image call. Unlike chooseImage, this path does
                // not use the mChoose fields.
                ImageUploadHandler imageUploadHandler = new ImageUploadHandler(new JsResponseHandler(this));
                imageUploadHandler.doRequest(method, wrapper);
                break;
            default:
                responseErrorInfo(wrapper);
                break;
        }
    }

    /**
     * Opens the link through SocialLinkRouter.openExternalUrl. Missing or unparsable params are
     * ignored, and the page gets no reply on any path.
     */
    private void openExtLink(JsRequestDataWrapper wrapper) {
        LinkWrapper linkWrapper = GsonUtil.fromJsonStr(wrapper.getParams(), LinkWrapper.class);
        if (linkWrapper == null || TextUtils.isEmpty(linkWrapper.getLink())) {
            return;
        }

        SocialLinkRouter.openExternalUrl(linkWrapper.getLink());
    }

    /**
     * Decrypts getEncryedString() with the key and IV from string resources, converted to bytes
     * with the platform default charset, and replies with the plaintext under "orignalString".
     * Unparsable params get result false instead. The key name is part of the reply the page
     * reads, so keep it exactly as written.
     */
    private void aesDecrypt(JsRequestDataWrapper wrapper) {
        EncryptWrapper encryptWrapper = GsonUtil.fromJsonStr(wrapper.getParams(), EncryptWrapper.class);
        if (encryptWrapper == null) {
            responseBooleanResult(wrapper, false, "decrypt params error");
            return;
        }
        Map<String, Object> rsp = new HashMap<>();
        String aesKey = IxriZaCore.getApplication().getString(R.string.aes_key);
        String aesIV = IxriZaCore.getApplication().getString(R.string.aes_iv);

        String orignalString = DecryptUtil.aesDecrypt(encryptWrapper.getEncryedString(), aesKey.getBytes(), aesIV.getBytes());

        rsp.put("orignalString", orignalString);
        wrapper.setRspData(rsp);
        response(wrapper);
    }

    /**
     * Mirror of aesDecrypt: encrypts getOrignalString() with the same resource key and IV and
     * replies under "encryedString", whose spelling the page depends on as well.
     */
    private void aesEncrypt(JsRequestDataWrapper wrapper) {
        EncryptWrapper encryptWrapper = GsonUtil.fromJsonStr(wrapper.getParams(), EncryptWrapper.class);
        if (encryptWrapper == null) {
            responseBooleanResult(wrapper, false, "encrypt params error");
            return;
        }
        Map<String, Object> rsp = new HashMap<>();
        String aesKey = IxriZaCore.getApplication().getString(R.string.aes_key);
        String aesIV = IxriZaCore.getApplication().getString(R.string.aes_iv);
        String encryedString = DecryptUtil.aesEncrypt(encryptWrapper.getOrignalString(), aesKey.getBytes(), aesIV.getBytes());
        rsp.put("encryedString", encryedString);
        wrapper.setRspData(rsp);
        response(wrapper);
    }

    /**
     * Replies with the current account's userId and sessionId, as AccountProvider returns them.
     */
    private void getUser(JsRequestDataWrapper wrapper) {
        Map<String, Object> rsp = new HashMap<>();
        rsp.put("userId", AccountProvider.getUserId());
        rsp.put("sessionId", AccountProvider.getSessionId());
        wrapper.setRspData(rsp);
        response(wrapper);
    }

    /**
     * Gathers app, SDK and device identity for the page. "originalId" and "sdid" both come from
     * getSdId(), so they always carry the same value, while "deviceId" comes from getDeviceId().
     */
    private void getConfig(JsRequestDataWrapper wrapper) {
        Map<String, Object> rsp = new HashMap<>();
        rsp.put("clientVersion", IxriZaCore.getSdkVersion());
        rsp.put("originalId", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getSdId());
        rsp.put("deviceId", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getDeviceId());
        rsp.put("sdid", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getSdId());
        rsp.put("gameVersion", IxriZaCore.getGameVersion());
        rsp.put("appVersion", IxriZaCore.getAppVersion());
        rsp.put("appId", IxriZaCore.getGameAppId());
        rsp.put("appKey", IxriZaCore.getGameAppKey());
        rsp.put("platform", DeviceUtil.getOS());
        rsp.put("deviceLang", DeviceUtil.getDeviceLanguage());
        rsp.put("appLang", IxriZaCore.getGameLanguageStr());
        rsp.put("appName", AppUtil.getAppName(IxriZaCore.getApplicationContext()));
        rsp.put("packageName", IxriZaCore.getApplicationContext().getPackageName());
        rsp.put("channel", IxriZaCore.getGameChannel());
        wrapper.setRspData(rsp);
        response(wrapper);
    }

    /**
     * Answers with the whole server config, exactly as getServerConfig does.
     */
    private void getSysSettings(JsRequestDataWrapper wrapper) {
        getServerConfig(wrapper);
    }

    /**
     * Opens the link through AppUtil.goToGooglePlayByLink and needs an attached activity. Every
     * failure path returns without replying.
     */
    private void openGooglePlayLink(JsRequestDataWrapper wrapper) {
        if (wrapper == null || TextUtils.isEmpty(wrapper.getParams())) {
            return;
        }

        LinkWrapper linkWrapper = GsonUtil.fromJsonStr(wrapper.getParams(), LinkWrapper.class);
        if (linkWrapper == null || TextUtils.isEmpty(linkWrapper.getLink()) || mActivity == null) {
            return;
        }

        AppUtil.goToGooglePlayByLink(mActivity, linkWrapper.getLink());
    }

    /**
     * Always replies. The result is false when the params, the package name or the activity is
     * missing, so false does not by itself mean the package is absent.
     */
    private void isPackageInstalled(JsRequestDataWrapper wrapper) {
        PackageWrapper packageWrapper = GsonUtil.fromJsonStr(wrapper.getParams(), PackageWrapper.class);
        boolean param = false;
        if (packageWrapper != null && !TextUtils.isEmpty(packageWrapper.getPackageName()) && mActivity != null) {
            param = AppUtil.isPackageInstalled(mActivity, packageWrapper.getPackageName());
        }
        responseBooleanResult(wrapper, param, "");
    }

    private void getGameInfos(JsRequestDataWrapper wrapper) {
        getServerConfig(wrapper);
    }

    private void getGameSettings(JsRequestDataWrapper wrapper) {
        getServerConfig(wrapper);
    }

    /**
     * The order of checks decides the reply. Unparsable params get "permission params error" (sent
     * by getPermissionWrapper), an empty list gets "permission empty", and a missing activity gets
     * no reply at all. Otherwise the outcome arrives later through SPermissionListener as result
     * true or false.
     */
    private void requestPermission(JsRequestDataWrapper wrapper) {
        PermissionWrapper permissionWrapper = getPermissionWrapper(wrapper);
        if (permissionWrapper == null) {
            return;
        }

        if (permissionWrapper.isPermissionsEmpty()) {
            responseBooleanResult(wrapper, false, "permission empty");
            return;
        }

        if (mActivity == null) {
            return;
        }

        IxriZaPermission.requestPermission(mActivity, permissionWrapper.getRequestMsg()
                , permissionWrapper.getDeniedMsg()
                , new SPermissionListener(wrapper)
                , permissionWrapper.getPermissions());
    }

    /**
     * Parses params into a PermissionWrapper and, on failure, has already sent the error reply.
     * Callers must simply return on null and not reply again.
     */
    private PermissionWrapper getPermissionWrapper(JsRequestDataWrapper wrapper) {
        PermissionWrapper permissionWrapper = GsonUtil.fromJsonStr(wrapper.getParams(), PermissionWrapper.class);

        if (permissionWrapper == null) {
            responseBooleanResult(wrapper, false, "permission params error");
            return null;
        }
        return permissionWrapper;
    }

    /**
     * Like requestPermission, but with no empty-list check, since no permission list is passed;
     * only the prompt texts come from params.
     */
    private void requestSDCardPermission(JsRequestDataWrapper wrapper) {
        PermissionWrapper permissionWrapper = getPermissionWrapper(wrapper);
        if (permissionWrapper == null) {
            return;
        }

        if (mActivity == null) {
            return;
        }

        IxriZaPermission.requestSDCardPermission(mActivity, permissionWrapper.getRequestMsg()
                , permissionWrapper.getDeniedMsg()
                , new SPermissionListener(wrapper));
    }

    /**
     * Ignores params; only the activity is needed. With no activity, the page gets no reply.
     */
    private void requestSharePhotoPermission(JsRequestDataWrapper wrapper) {
        if (mActivity == null) {
            return;
        }

        IxriZaPermission.requestSharePhotoPermission(mActivity, new SPermissionListener(wrapper));
    }

    /**
     * Same shape as requestSharePhotoPermission, but goes through
     * IxriZaPermission.requestPhotoPermission.
     */
    private void requestSendPhotoPermission(JsRequestDataWrapper wrapper) {
        if (mActivity == null) {
            return;
        }
        IxriZaPermission.requestPhotoPermission(mActivity, new SPermissionListener(wrapper));
    }

    private void saveImage(JsRequestDataWrapper wrapper) {
        final ImageWrapper imageWrapper = GsonUtil.fromJsonStr(wrapper.getParams(), ImageWrapper.class);
        if (imageWrapper == null || TextUtils.isEmpty(imageWrapper.getUri())) {
            responseBooleanResult(wrapper, false, "save image params error");
            return;
        }

        final Context context = IxriZaCore.getApplicationContext();
        IxriZaPermission.requestSavePhotoPermission(context, new OnPermissionResultListener() {
            @Override
            public void onGranted() {
                String uri = imageWrapper.getUri();
                // toLowerCase only affects this prefix test; the original uri string is what gets
                // downloaded.
                if (uri.toLowerCase().startsWith(HTTP) || uri.toLowerCase().startsWith(HTTPS)) {
                    downImage(context, uri, wrapper);
                } else {
                    // Android 10 and later go through the media-store route instead of a file in
                    // the shared directory.
                    if (isAndroidQ) {
                        base64StringToImageForQ(context, uri, wrapper);
                    } else {
                        base64StringToImage(context, uri, wrapper);
                    }
                }
            }

            @Override
            public void onDenied(List<String> permissions) {
                responseBooleanResult(wrapper, false, "permission denied");
            }
        });
    }

    /**
     * Downloads into WebConstants.DEFAULT_SAVE_IMAGE_DIR under a name taken from the current time
     * in milliseconds. A success reply carries path, contentPath and result true. A failed
     * download, a missing file or an empty path each reply with result false and a matching error
     * text.
     */
    public void downImage(final Context context, String uri, final JsRequestDataWrapper wrapper) {
        String fileName = System.currentTimeMillis() + "";

        ImageDownloadSaver.downloadAndSaveImage(context, uri, WebConstants.DEFAULT_SAVE_IMAGE_DIR, fileName)
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String imagePath) throws Exception {
                        // A reported path is checked for an actual file before success is claimed.
                        boolean exists = new File(imagePath).exists();
                        if (!exists) {
                            responseBooleanResult(wrapper, false, "download image failed");
                            return;
                        }

                        Map<String, Object> imagePathMap = getImagePathMap(imagePath);
                        if (imagePathMap == null) {
                            responseBooleanResult(wrapper, false, "get image path failed");
                            return;
                        }
                        imagePathMap.put("result", true);
                        wrapper.setRspData(imagePathMap);
                        response(wrapper);
                        // The media scan runs only before Q, after the reply has gone out, so the
                        // file can appear in galleries. On Q and later the scan is skipped.
                        if (!isAndroidQ) {
                            MediaScanHelper.scanFile(context, imagePath);
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        responseBooleanResult(wrapper, false, "download image failed");
                    }
                });
    }

    /**
     * Pre-Q base64 path: Base64ImageSaver decodes the data into a timestamp-named file in
     * DEFAULT_SAVE_IMAGE_DIR. A null file or any exception replies "base64String to image error".
     * On success the reply carries the absolute path, and the file is then scanned into the media
     * store.
     */
    public void base64StringToImage(final Context context, String base64, JsRequestDataWrapper wrapper) {
        try {
            String fileName = System.currentTimeMillis() + "";
            File saveImageFile = Base64ImageSaver.saveBase64ToFile(base64, WebConstants.DEFAULT_SAVE_IMAGE_DIR, fileName);
            if (saveImageFile == null) {
                responseBooleanResult(wrapper, false, "base64String to image error");
                return;
            }

            String imagePath = saveImageFile.getAbsolutePath();

            Map<String, Object> imagePathMap = getImagePathMap(imagePath);
            if (imagePathMap == null) {
                responseBooleanResult(wrapper, false, "get image path failed");
                return;
            }

            imagePathMap.put("result", true);
            wrapper.setRspData(imagePathMap);
            response(wrapper);
            MediaScanHelper.scanFile(context, imagePath);

        } catch (Exception e) {
            e.printStackTrace();
            responseBooleanResult(wrapper, false, "base64String to image error");
        }
    }

    @TargetApi(Build.VERSION_CODES.Q)
    public void base64StringToImageForQ(final Context context, String base64, JsRequestDataWrapper wrapper) {
        try {
            String fileName = System.currentTimeMillis() + "";
            Uri saveImageUri = Base64ImageSaver.saveBase64ToMedia(context, base64, fileName);
            if (saveImageUri == null) {
                responseBooleanResult(wrapper, false, "base64String to image error");
                return;
            }

            Map<String, Object> imagePathMap = getImagePathMap(saveImageUri.getPath());
            if (imagePathMap == null) {
                responseBooleanResult(wrapper, false, "get image path failed");
                return;
            }

            imagePathMap.put("result", true);
            wrapper.setRspData(imagePathMap);
            response(wrapper);

        } catch (Exception e) {
            e.printStackTrace();
            responseBooleanResult(wrapper, false, "base64String to image error");
        }
    }

    /**
     * Routes the link through SocialLinkRouter.openUrl, whereas openExternalLink uses
     * openExternalUrl. No reply is sent on any path.
     */
    private void openLink(final JsRequestDataWrapper wrapper) {
        if (TextUtils.isEmpty(wrapper.getParams())) {
            return;
        }
        LinkWrapper linkWrapper = GsonUtil.fromJsonStr(wrapper.getParams(), LinkWrapper.class);
        if (linkWrapper == null || TextUtils.isEmpty(linkWrapper.getLink())) {
            return;
        }

        SocialLinkRouter.openUrl(linkWrapper.getLink());
    }

    /**
     * First half of the picker flow. The wrapper and the permission prompt texts are stored so
     * that onChooseFile can finish the request after the picker returns. A reply is sent only if
     * the user picks a file, storage permission is granted and a path is resolved.
     */
    private void chooseImage(final JsRequestDataWrapper wrapper) {
        mChooseJsRequestDataWrapper = wrapper;
        mChooseWrapper = new ChooseWrapper();
        mChooseWrapper.setType("image/*");
        mChooseWrapper.setRequestMsg(IxriZaCore.getApplicationContext().getString(R.string.sdk_permission_sdcard_photo_tooltip));
        mChooseWrapper.setDeniedMsg(IxriZaCore.getApplicationContext().getString(R.string.sdk_permission_sdcard_denied_photo_tooltip));
        openChooseCategory(mChooseWrapper.getType());
    }

    private void openChooseCategory(String type) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(TextUtils.isEmpty(type) ? "*/*" : type);
        if (mActivity != null) {
            mActivity.startActivityForResult(intent, 8888);
        }
    }

    /**
     * Finishes the hosting activity without sending any reply.
     */
    private void closePage() {
        if (mActivity == null) {
            return;
        }
        mActivity.finish();
    }

    /**
     * Resizes the local image at path to fit width×height and at most MAX_UPLOAD_SIZE bytes, then
     * posts the bytes with the given params to url. Success replies with result true plus the
     * server's data parsed into a map. Missing url or path, failed resizing and a failed upload
     * each reply with result false and an error text.
     */
    private void uploadImage(JsRequestDataWrapper wrapper) {
        final UploadWrapper uploadWrapper = GsonUtil.fromJsonStr(wrapper.getParams(), UploadWrapper.class);

        if (uploadWrapper == null || TextUtils.isEmpty(uploadWrapper.getUrl()) || TextUtils.isEmpty(uploadWrapper.getPath())) {
            responseBooleanResult(wrapper, false, "upload image params error");
            return;
        }

        int width = uploadWrapper.getWidth();
        int height = uploadWrapper.getHeight();
        // 300 * 1024 = 307200 bytes, the size cap handed to BitmapUtil.getBytes.
        int MAX_UPLOAD_SIZE = 300 * 1024;

        // If either side is 0, both are replaced: for example, width 800 with height 0 becomes
        // 1280×1280.
        if (width == 0 || height == 0) {
            width = 1280;
            height = 1280;
        }

        final byte[] bytes = BitmapUtil.getBytes(uploadWrapper.getPath(), width, height, MAX_UPLOAD_SIZE);

        // A null result from BitmapUtil.getBytes is reported as "bitmap optimize failed", and
        // nothing is uploaded.
        if (bytes == null) {
            responseBooleanResult(wrapper, false, "bitmap optimize failed");
            return;
        }

        IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                return WebUploadFileUtil.uploadFile(uploadWrapper.getUrl()
                        , uploadWrapper.getParams()
                        , bytes);
            }
        }, new SdkHttpResultObserver() {
            @Override
            protected void onSuccess(String dataJsonStr) throws Exception {
                Map<String, Object> rsp = new HashMap<>();
                rsp.put("result", true);
                rsp.put("data", GsonUtil.parseToMap(dataJsonStr));
                wrapper.setRspData(rsp);
                response(wrapper);
            }

            @Override
            protected void onFailed(Throwable e) {
                // super.onFailed runs the base observer's failure handling before the page is
                // told.
                super.onFailed(e);
                responseBooleanResult(wrapper, false, "upload image failed");
            }
        });
    }

    /**
     * Replies with the current game player. The name is URL-encoded twice, for example "a b" →
     * "a+b" → "a%2Bb", so the page must decode twice to recover it. The extension string is
     * escaped and parsed into a map, so it arrives as a nested object rather than a string.
     */
    private void getGamePlayer(JsRequestDataWrapper wrapper) {
        Map<String, Object> rsp = new HashMap<>();
        rsp.put("playerName", encode(encode(IxriZaCore.getGamePlayerName())));
        rsp.put("playerId", IxriZaCore.getGamePlayerId());
        rsp.put("serverId", IxriZaCore.getGameServerId());
        rsp.put("ext", GsonUtil.parseToMap(GsonUtil.escape(IxriZaCore.getGamePlayerExtension())));
        wrapper.setRspData(rsp);
        response(wrapper);
    }

    /**
     * UTF-8 is a charset every Java platform must support, so the fallback to "" is not expected
     * to be reached.
     */
    private String encode(String param) {
        try {
            return URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * The reply key matches the method name, and the value comes from FAQManager.
     */
    private void isShowAid(JsRequestDataWrapper wrapper) {
        response(wrapper, "isShowAid", FAQManager.getInstance().IsShowAid());
    }

    /**
     * Needs a non-empty url and a known type; otherwise it returns without replying. Sharing
     * starts through SchedulerHelper, and the activity is checked again at that point. Only
     * success replies to the page (result true). Failure and cancel send no reply; failure only
     * shows a toast.
     */
    private void share(JsRequestDataWrapper wrapper) {
        final ShareWrapper shareWrapper = GsonUtil.fromJsonStr(wrapper.getParams(), ShareWrapper.class);
        if (shareWrapper == null || TextUtils.isEmpty(shareWrapper.getUrl())) {
            return;
        }

        final String platform = getSharePlatform(shareWrapper.getType());
        if (platform == null) {
            LogUtil.d("IxriZaShare:SharePlatform could not be null!");
            return;
        }
        // A final copy of the wrapper for use inside the nested callbacks.
        final JsRequestDataWrapper request = wrapper;

        SchedulerHelper.getOneOnIoThread().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (mActivity == null) {
                    return;
                }
                ShareProvider.share(mActivity, platform, shareWrapper.toShareInfo(), new ShareCallback() {
                    @Override
                    public void onShareSuccess() {
                        responseBooleanResult(request, true, "");
                        if (mActivity == null) {
                            return;
                        }
                        ToastUtil.showToastShort(mActivity, R.string.sdk_share_success_message);
                    }

                    @Override
                    public void onShareFailed(int errCode, String errorMsg) {
                        if (mActivity == null) {
                            return;
                        }
                        // Failures with code 3 end quietly, without the failure toast.
                        if (errCode == 3) {
                            return;
                        }
                        ToastUtil.showToastShort(mActivity, R.string.sdk_share_failure_message);
                    }

                    @Override
                    public void onShareCancel() {
                    }
                });
            }
        });
    }

    /**
     * Copies every top-level key of DeviceInfoBuilder's JSON into the reply. If building or
     * reading throws, the error is logged, and whatever was copied so far is still sent, possibly
     * an empty map.
     */
    private void getDevice(JsRequestDataWrapper wrapper) {
        Map<String, Object> rsp = new HashMap<>();
        try {
            JSONObject jsonObject = new DeviceInfoBuilder().buildDeviceInfo(IxriZaCore.getApplicationContext());
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                rsp.put(key, jsonObject.get(key));
            }
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        }

        wrapper.setRspData(rsp);
        response(wrapper);
    }

    /**
     * Passes action to the game's callback and closes the web page. The callback is fetched again
     * inside the scheduled task, so one cleared in the meantime is not called. The activity gets
     * GAME_ACTION_RESULT_CODE and finishes whether or not a callback is registered, so its starter
     * can see the page closed for a game action.
     */
    private void doGameAction(final GameSupportAction action) {
        if (GameCallbackManager.getInstance().getGameActionCallBack() != null) {
            SchedulerHelper.getOneOnIoThread().subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer type) throws Exception {
                    GameActionCallback callback = GameCallbackManager.getInstance().getGameActionCallBack();
                    if (callback != null) {
                        callback.action(action);
                    }
                }
            });
        }

        if (mActivity != null) {
            mActivity.setResult(SocialWebViewActivity.GAME_ACTION_RESULT_CODE);
            mActivity.finish();
        }
    }

    private void openGameMall() {
        doGameAction(GameSupportAction.OpenGameMall);
    }

    private void openGameEventCenter() {
        doGameAction(GameSupportAction.OpenEventCenter);
    }

    /**
     * Stores item under key in OmtSimpleCache; both must be non-empty. The page never gets a
     * reply, and failures are swallowed.
     */
    private void setLocalStorageItem(JsRequestDataWrapper wrapper) {
        String param = wrapper.getParams();
        if (TextUtils.isEmpty(param)) return;

        LocalStorageWrapper itemWrapper = GsonUtil.fromJsonStr(param, LocalStorageWrapper.class);
        if (itemWrapper == null) return;

        String key = itemWrapper.getKey();
        String item = itemWrapper.getItem();

        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(item)) {
            return;
        }

        try {
            OmtSimpleCache.get(IxriZaCore.getApplicationContext()).put(key, item);
        } catch (Exception ignore) {
        }
    }

    /**
     * Replies with {"item": value} for key. Empty params or key, unparsable params, or a cache
     * exception all end with no reply.
     */
    private void getLocalStorageItem(JsRequestDataWrapper wrapper) {
        String param = wrapper.getParams();
        if (TextUtils.isEmpty(param)) return;

        LocalStorageWrapper itemWrapper = GsonUtil.fromJsonStr(param, LocalStorageWrapper.class);
        if (itemWrapper == null) return;

        String key = itemWrapper.getKey();
        if (TextUtils.isEmpty(key)) {
            return;
        }

        try {
            String item = OmtSimpleCache.get(IxriZaCore.getApplicationContext()).getAsString(key);
            response(wrapper, "item", item);
        } catch (Exception ignore) {

        }
    }

    /**
     * Removes key from the cache. No reply is sent, and errors are swallowed.
     */
    private void removeLocalStorageItem(JsRequestDataWrapper wrapper) {
        String param = wrapper.getParams();
        if (TextUtils.isEmpty(param)) return;

        LocalStorageWrapper itemWrapper = GsonUtil.fromJsonStr(param, LocalStorageWrapper.class);
        if (itemWrapper == null) return;

        String key = itemWrapper.getKey();
        if (TextUtils.isEmpty(key)) {
            return;
        }

        try {
            OmtSimpleCache.get(IxriZaCore.getApplicationContext()).remove(key);
        } catch (Exception ignore) {

        }
    }

    /**
     * Debug aid that shows the raw params in a dialog on the activity, only when the HTTP
     * environment is not in release mode. No reply is sent, and scheduling errors are ignored.
     */
    private void logWebview(final JsRequestDataWrapper wrapper) {
        if (IxriZaCore.isHttpEnvironmentReleaseMode()) {
            return;
        }
        if (wrapper == null) return;

        final String param = wrapper.getParams();
        SchedulerHelper.getOneOnIoThread().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (mActivity == null) {
                    return;
                }
                // param + "" turns a null params string into the text "null" for display.
                new AlertDialog.Builder(mActivity)
                        .setTitle("Webview调试")
                        .setMessage(param + "")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        });
    }

    /**
     * Tells the page whether this interface was created for preloading through the boolean
     * constructor.
     */
    private void getNativeInfo(JsRequestDataWrapper wrapper) {
        Map<String, Object> rsp = new HashMap<>();
        rsp.put("isPreload", isPreload);
        wrapper.setRspData(rsp);
        response(wrapper);
    }

    /**
     * Reads the server config as a JSON string, escapes it with GsonUtil.escape, and parses it
     * into a map that becomes the whole reply.
     */
    private void getServerConfig(JsRequestDataWrapper wrapper) {
        String param = ServerConfigManager.getInstance().getServerConfigJsonStr();

        Map<String, Object> map = GsonUtil.parseToMap(GsonUtil.escape(param));

        wrapper.setRspData(map);
        response(wrapper);
    }

    /**
     * Reply for unknown method names, so the page can tell a missing native method from one that
     * simply has not answered yet.
     */
    private void responseErrorInfo(JsRequestDataWrapper wrapper) {
        Map<String, Object> rsp = new HashMap<>();
        rsp.put("error", "interface not exist");
        wrapper.setRspData(rsp);
        response(wrapper);
    }

    /**
     * Forwards every activity result to ShareProvider first, including cancelled ones. Cancelled
     * results end there, which leaves a pending chooseImage request stored and unanswered. A
     * non-cancelled result with request code 8888 completes the picker flow. Exceptions are logged
     * rather than thrown back to the activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            ShareProvider.onActivityResult(requestCode, resultCode, data);

            if (resultCode == Activity.RESULT_CANCELED) {
                return;
            }
            if (requestCode == 8888) {
                onChooseFile(data);
            }
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        }

    }

    /**
     * Finishes chooseImage. It needs the stored request and a returned content Uri; otherwise it
     * returns and leaves the stored fields as they are. It then asks for storage permission with
     * the stored prompt texts. On Q and later the picked content is copied into app external
     * files; before Q its file path is resolved. Stored state is cleared on every outcome after
     * the permission prompt, so a denial or an empty path ends the request with no reply.
     */
    private void onChooseFile(final Intent data) {
        if (mChooseJsRequestDataWrapper == null || mChooseWrapper == null || data == null || data.getData() == null) {
            return;
        }

        IxriZaPermission.requestSDCardPermission(IxriZaCore.getApplicationContext(), mChooseWrapper.getRequestMsg()
                , mChooseWrapper.getDeniedMsg(), new OnPermissionResultListener() {
                    @Override
                    public void onGranted() {
                        String imagePath = null;
                        if (isAndroidQ) {
                            imagePath = MediaStoreHelper.copyToExternalFiles(IxriZaCore.getApplicationContext(), data.getData());
                        } else {
                            imagePath = BitmapUtil.getPath(IxriZaCore.getApplicationContext(), data.getData());
                        }

                        Map<String, Object> imagePathMap = getImagePathMap(imagePath);
                        if (imagePathMap == null) {
                            clearChoose();
                            return;
                        }
                        mChooseJsRequestDataWrapper.setRspData(imagePathMap);
                        response(mChooseJsRequestDataWrapper);
                        clearChoose();
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        clearChoose();
                    }
                });

    }

    private Map<String, Object> getImagePathMap(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }
        Map<String, Object> rsp = new HashMap<>();
        rsp.put("path", imagePath);
        rsp.put("contentPath", "social-web-image://" + imagePath);
        return rsp;
    }

    /**
     * Same as the single-argument form, plus the Uri object itself under "uri".
     */
    private Map<String, Object> getImagePathMap(String imagePath, Uri saveImageUri) {
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }
        Map<String, Object> rsp = new HashMap<>();
        rsp.put("path", imagePath);
        rsp.put("contentPath", "social-web-image://" + imagePath);
        rsp.put("uri", saveImageUri);
        return rsp;
    }

    /**
     * Uri form: puts the Uri object itself under "path" and its string form after the scheme in
     * "contentPath". A null Uri gives null.
     */
    private Map<String, Object> getImageUriMap(Uri uri) {
        if (uri == null) {
            return null;
        }
        Map<String, Object> rsp = new HashMap<>();
        rsp.put("path", uri);
        rsp.put("contentPath", "social-web-image://" + uri.toString());
        return rsp;
    }

    /**
     * Drops the pending picker request so that a later result cannot answer it a second time.
     */
    private void clearChoose() {
        mChooseJsRequestDataWrapper = null;
        mChooseWrapper = null;
    }

    /**
     * Maps a ShareWrapper type code to the platform name passed to ShareProvider.share. Codes
     * without a case, including COPYLINK and 0, return null, which share() treats as a reason not
     * to share.
     */
    public static String getSharePlatform(int channel) {
        switch (channel) {
            case FACEBOOK:
                return "facebook";
            case TWITTER:
                return "twitter";
            case WHATSAPP:
                return "whatsapp";
            case WECHATFRIENDS:
                return "wxsession";
            case WECHATCIRCLES:
                return "wxtimeline";
            case INSTAGRAM:
                return "instagram";
            default:
                return null;
        }
    }

    /**
     * Final step of every reply; nothing is sent while hasBind() is false. Params are cleared on
     * the wrapper before serializing, so the request params are not echoed back, and a null
     * wrapper sends "{}". The JSON is passed to RESPONSE_JS_FUNCTION through SchedulerHelper's
     * one-shot observable, and errors there are dropped.
     */
    public void response(final JsRequestDataWrapper wrapper) {
        if (!hasBind()) {
            return;
        }

        final String response;
        if (wrapper == null) {
            response = "{}";
        } else {
            wrapper.setParams(null);
            response = wrapper.toJson();
        }
        SchedulerHelper.getOneOnIoThread().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                runJs(RESPONSE_JS_FUNCTION, response);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        });
    }

    /**
     * Turns a permission outcome into the standard boolean reply for the stored request: granted
     * gives result true, and denied gives result false with "permission denied".
     */
    private class SPermissionListener implements OnPermissionResultListener {
        private JsRequestDataWrapper mJsRequestDataWrapper;

        private SPermissionListener(JsRequestDataWrapper permissionWrapper){
            mJsRequestDataWrapper = permissionWrapper;
        }

        @Override
        public void onGranted() {
            responseBooleanResult(mJsRequestDataWrapper, true, "");
        }

        @Override
        public void onDenied(List<String> permissions) {
            responseBooleanResult(mJsRequestDataWrapper, false, "permission denied");
        }
    }
}
