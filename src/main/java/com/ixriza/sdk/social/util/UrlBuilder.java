/*
 * Static helpers that turn a base address into a web page URL. buildH5Url appends version, gameid,
 * an optional action and the map entries with a "param_" prefix, and returns "" if anything
 * throws. appendSignedParams adds app id, entry, language, a millisecond timestamp and user id,
 * then adds an MD5 sign built from those values, the existing "id" parameter and the game app key.
 */
package com.ixriza.sdk.social.util;

import android.net.Uri;
import android.text.TextUtils;

import com.ixriza.sdk.component.util.EncryptUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.provider.AccountProvider;

import java.util.Map;
import java.util.Set;

public class UrlBuilder {

    public static String buildH5Url(String baseUrl, String h5Version, String page, Map<String, Object> map) {
        try {

            // A null or empty base becomes "", so the result may be a query-only URL.
            baseUrl = TextUtils.isEmpty(baseUrl) ? "" : baseUrl;
            Uri.Builder b = Uri.parse(baseUrl).buildUpon();

            String version = TextUtils.isEmpty(h5Version) ? "1.0.0" : h5Version;
            b.appendQueryParameter("version", version);

            String gameAppId = IxriZaCore.getGameAppId();
            b.appendQueryParameter("gameid", gameAppId);

            if (!TextUtils.isEmpty(page)) {
                b.appendQueryParameter("action", page);
            }

            // HashMap keys have no fixed order, so parameter order can vary between calls. Entries
            // with an empty key or a null value are skipped; {"postId":5} adds param_postId=5.
            if (map != null && map.size() > 0) {
                Set<String> keys = map.keySet();
                for (String k : keys) {
                    Object v = map.get(k);
                    if (!TextUtils.isEmpty(k) && v != null) {
                        b.appendQueryParameter("param_" + k, v.toString());
                    }
                }
            }

            return b.toString();

        } catch (Exception e) {
            return "";
        }
    }


    public static String appendSignedParams(String url, String entry) {
        try {

            Uri uri = Uri.parse(url);

            // A missing "id" parameter enters the signed string as an empty value, giving
            // "&id=&lang=...".
            String postId = uri.getQueryParameter("id");
            postId = postId == null ? "" : postId;

            String appId = IxriZaCore.getGameAppId();
            String appLang = IxriZaCore.getGameLanguageStr();
            // The same timestamp value goes into both the URL and the signed string, so they
            // match.
            String timestamp = String.valueOf(System.currentTimeMillis());
            String appUserId = AccountProvider.getUserId();

            Uri.Builder b = uri.buildUpon();
            b.appendQueryParameter("appid", appId);
            b.appendQueryParameter("entry", entry);
            b.appendQueryParameter("lang", appLang);
            b.appendQueryParameter("timestamp", timestamp);
            b.appendQueryParameter("userid", appUserId);

            // Signature: MD5 of the sorted query string followed by the game app key
            String str = "appid=" + appId + "&entry=" + entry + "&id=" + postId +
                    "&lang=" + appLang + "&timestamp=" + timestamp
                    + "&userid=" + appUserId + IxriZaCore.getGameAppKey();

            // The app key follows the userid value with no separator and is never added to the URL
            // itself.
            String sign = EncryptUtil.md5(str);
            b.appendQueryParameter("sign", sign);
            url = b.toString();

        } catch (Exception e) {
        }

        // url is reassigned only after the builder finishes, so on any exception the original
        // unsigned url is returned.
        return url;
    }
}
