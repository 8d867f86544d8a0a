/*
 * Downloader service for the expansion files, whose public key and salt are supplied at run time
 * through static setters that ObbDownloader.FetchObb calls before starting it.
 */
package io.github.sytabex.onemtjni;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class ObbDownloadService extends DownloaderService {
    // 用于您的应用程序的公钥 (public key)
    private static String _publickey;
    // 用于混淆您的应用程序的盐值
    private static byte[] _salt = new byte[0];

    /**
     * Must be set before the service runs, because getPublicKey returns this static value.
     */
    public static void SetPublicKey(String value){
        _publickey = value;
    }

    /**
     * Replaces the default empty salt returned by getSALT.
     */
    public static void SetSALT(byte[] value){
        _salt = value;
    }

    @Override
    public String getPublicKey() {
        return _publickey;
    }

    @Override
    public byte[] getSALT() {
        return _salt;
    }

    @Override
    public String getAlarmReceiverClassName() {
        return ObbDownloadAlarmReceiver.class.getName();
    }
}
