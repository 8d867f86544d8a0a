/*
 * Fixed method-name strings for the script bridge, grouped by area: page lifecycle, device and
 * config queries, open data, links, images, sharing, AES, game pages, permissions, package checks,
 * local storage, IM connection and conversations, and reporting. The earlier groups are
 * package-private, so only this package can use them; the IM, multi-image and reporting names are
 * public.
 */
package com.ixriza.sdk.social.web;

/**
 * The class holds only constants and has no behaviour. A constant's name and its value may differ,
 * as with OPEN_EXT_LINK holding openExternalLink, so search by value when tracing a call.
 */
public class JsRequestMethodConstants {
    //生命周期相关
    static final String CLOSE_PAGE = "closePage";

    // 设备相关
    static final String GET_GAME_SETTINGS = "getGameSettings";
    static final String GET_SYS_SETTINGS = "getSysSettings";
    static final String GET_DEVICE = "getDevice";
    static final String GET_CONFIG = "getConfig";
    static final String LOG = "log";
    static final String IS_SHOW_AID = "isShowAid";

    //开放数据相关
    static final String GET_GAME_INFOS = "getGameInfos";
    static final String GET_GAME_PLAYER = "getGamePlayer";
    static final String GET_NATIVE_INFO = "getNativeInfo";
    static final String GET_USER = "getUser";
    static final String GET_SERVER_CONFIG = "getServerConfig";

    static final String OPEN_LINK = "openLink";
    static final String OPEN_EXT_LINK = "openExternalLink";
    static final String OPEN_GOOGLE_PLAY_LINK = "openGooglePlayLink";

    static final String SAVE_IMAGE = "saveImage";
    static final String CHOOSE_IMAGE = "chooseImage";
    static final String UPLOAD_IMAGE = "uploadImage";

    //分享相关
    static final String SHARE = "share";
    static final String MORE_SHARE = "moreShare";

    static final String AES_ENCRYPT = "aesEncrypt";
    static final String AES_DECRYPT = "aesDecrypt";

    static final String OPEN_GAME_MALL = "openGameMall";
    /**
     * The value is openEventCenter, without the word game.
     */
    static final String OPEN_GAME_EVENT_CENTER = "openEventCenter";

    static final String REQUEST_PERMISSION = "requestPermission";
    static final String REQUEST_SD_CARD_PERMISSION = "requestSDCardPermission";
    static final String REQUEST_SHARE_PHOTO_PERMISSION = "requestSharePhotoPermission";
    static final String REQUEST_SEND_PHOTO_PERMISSION = "requestSendPhotoPermission";

    static final String IS_PACKAGE_INSTALLED = "isPackageInstalled";

    static final String LOCAL_STORAGE_GET_ITEM = "localStorageGetItem";
    static final String LOCAL_STORAGE_REMOVE_ITEM = "localStorageRemoveItem";
    static final String LOCAL_STORAGE_SET_ITEM = "localStorageSetItem";

    /**
     * The value is setUpIMConnectServer and CLOSE_IM holds closeIMConnectServer, so these values
     * do not follow their constant names either.
     */
    public static final String START_IM = "setUpIMConnectServer";

    public static final String CLOSE_IM = "closeIMConnectServer";

    public static final String CHOOSE_MULTI_IMAGES = "chooseMultiImages";

    public static final String UPLOAD_MULTI_IMAGES = "uploadMultiImages";

    /**
     * The value is singular, openIMSingleConversation, while OPEN_ALL_CONVERSATIONS stays plural.
     */
    public static final String OPEN_SINGLECONVERSATIONS = "openIMSingleConversation";

    public static final String OPEN_ALL_CONVERSATIONS = "openIMAllConversations";

    public static final String REPORT_INFO = "reportInfo";

    public static final String REPORT_ERROR = "reportError";

}
