/*
 * Resolves a per-install identifier once, at construction, and keeps it uppercased. The lookup
 * order is the OMTSDID preferences, then a legacy OriginalId in SdkOriginalId or DataReports
 * preferences, then SdCardUtil keyed by the package hash, and finally the subclass's refreshSdId.
 * A value found by any of the first three steps is written back through persist, which keeps the
 * preferences and SD copies in step. create picks the subclass from IxriZaIdentifier.chinaVersion.
 * sdIdSource records which step supplied the value.
 */
package com.ixriza.sdk.identifier;

import android.content.Context;
import android.text.TextUtils;

import com.ixriza.sdk.component.util.EncryptUtil;
import com.ixriza.sdk.component.util.SdCardUtil;

abstract class BaseSdIdentifier {
    private static final String SDID_PREFS_NAME = "OMTSDID";
    private static final String SDK_ORIGINAL_PREFS_NAME = "SdkOriginalId";
    private static final String DATA_REPORTS_PREFS_NAME = "DataReports";
    private static final String SDID_KEY = "SDID";

    protected static final String CACHE_SOURCE = "cache";
    protected static final String SD_SOURCE = "sd";
    protected static final String UUID_SOURCE = "uuid";
    protected static final String ADID_SOURCE = "adid";
    protected static final String ORIGINAL_ID_KEY = "OriginalId";
    /**
     * Static, so every instance's constructor overwrites the same value; it is the md5 of the
     * package name and is used as the SD name argument for both reading and writing.
     */
    private static String packageHash;

    protected volatile String sdId;
    /**
     * Set only when init read the value from SdCardUtil, so persist does not write back what it
     * just read.
     */
    private boolean fromSdCard;
    /**
     * Stays "cache" when the value came from the OMTSDID or legacy preferences; the SD step and
     * subclasses overwrite it.
     */
    protected String sdIdSource = CACHE_SOURCE;
    private SharedPrefsHelper prefs;
    protected Context appContext;

    /**
     * Runs init from the constructor, before the subclass's own instance fields are set.
     */
    protected BaseSdIdentifier(Context context) {
        this.appContext = context.getApplicationContext();
        this.packageHash = EncryptUtil.md5(context.getPackageName());
        prefs = new SharedPrefsHelper(appContext, SDID_PREFS_NAME);
        init();
    }

    private void init() {
        // SharedPrefsHelper.getString returns "" for an absent key, so the isEmpty checks below
        // also cover first launch.
        sdId = prefs.getString(SDID_KEY);
        if (TextUtils.isEmpty(sdId)) {
            // DataReports is consulted only when SdkOriginalId holds nothing.
            String originalId = new SharedPrefsHelper(appContext, SDK_ORIGINAL_PREFS_NAME).getString(ORIGINAL_ID_KEY);
            if (TextUtils.isEmpty(originalId)) {
                originalId = new SharedPrefsHelper(appContext, DATA_REPORTS_PREFS_NAME).getString(ORIGINAL_ID_KEY);
            }
            if (!TextUtils.isEmpty(originalId)) {
                sdId = originalId.toUpperCase();
            }
        }

        if (TextUtils.isEmpty(sdId)) {
            sdId = SdCardUtil.readFromSdWithCheck("", packageHash, new SdCardUtil.DefaultEncryptor());
            fromSdCard = !TextUtils.isEmpty(sdId);
            if (fromSdCard) {
                sdIdSource = SD_SOURCE;
            }
        }

        // The empty case is left to the subclass; the other branch writes any found value to every
        // store it is not already in.
        if (TextUtils.isEmpty(sdId)) {
            refreshSdId();
        } else {
            persist();
        }
    }

    /**
     * Does nothing while sdId is empty. An asynchronous refreshSdId calls it again once a value
     * exists.
     */
    protected void persist() {
        if (!TextUtils.isEmpty(sdId)) {
            sdId = sdId.toUpperCase();
            saveToPrefs();
            if (!fromSdCard) {
                saveToSdCard();
            }
        }
    }

    private void saveToPrefs() {
        prefs.putString2(SDID_KEY, sdId);
    }

    private void saveToSdCard() {
        SdCardUtil.saveToSdWithCheck("", packageHash, sdId, new SdCardUtil.DefaultEncryptor());
    }

    abstract void refreshSdId();

    abstract String readSdId();

    String getSdId() {
        return sdId;
    }

    static BaseSdIdentifier create(Context context) {
        // The choice is made per call, but each branch returns that class's singleton.
        if (IxriZaIdentifier.chinaVersion) {
            return UuidIdProvider.getInstance(context);
        }
        return ReadWriteSdIdentifier.getInstance(context);
    }

    /**
     * Reads the stored value directly, so it can differ from sdId while a refresh is still
     * pending.
     */
    protected String readPrefsSdId() {
        return prefs.getString(SDID_KEY);
    }

    public String getSdIdSource() {
        return sdIdSource;
    }

}
