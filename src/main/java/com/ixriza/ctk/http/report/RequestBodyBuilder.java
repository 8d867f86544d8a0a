/*
 * Wraps request params in a signed JSON envelope. buildRequestBody adds the app id, bundle id,
 * sdid, sign type and timestamp, and embeds params as a JSON string. It joins all fields, sorted
 * by key, into key=value pairs separated by &, and signs that string with HMAC-SHA256 keyed by the
 * app key before adding sign. sortParams and KeyComparator supply the key order, and toJson2
 * serializes the final map without HTML escaping.
 */
package com.ixriza.ctk.http.report;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixriza.ctk.CTKLibrary;
import com.ixriza.ctk.device.Digests;
import com.ixriza.sdk.identifier.IxriZaIdentifier;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class RequestBodyBuilder {

	public static RequestBody buildRequestBody(Map<String, Object> params, Gson gson) {
		String signType = "HMAC-SHA256";
		Map<String, Object> map = new HashMap<>();
		map.put("app_id", CTKLibrary.getInstance().getAppId());
		map.put("bundleid", CTKLibrary.getInstance().getPackageName());
		try{
			String sdId = IxriZaIdentifier.getInstance(CTKLibrary.getInstance().getApplication()).getSdIdSync();
			// sdid is uppercased, or "" when empty; if the lookup throws, the key is left out and
			// so takes no part in the signature.
			map.put("sdid", TextUtils.isEmpty(sdId)?"":sdId.toUpperCase());
		}catch (Throwable throwable){

		}
		map.put("sign_type", signType);
		map.put("ts", System.currentTimeMillis());
		// params goes in as a JSON string, so the signature covers its exact serialized text; with
		// null or empty params the key is absent.
		if (params != null && params.size() > 0) {
			if (gson == null) {
				gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			}
			map.put("params", gson.toJson(params));
		}
		// Never null here, since the map always holds at least sign_type and ts.
		Map<String, Object> sortedParams = sortParams(map);
		StringBuilder builder = new StringBuilder();
		int size = sortedParams.size();
		// The countdown appends & after every pair but the last: {a=1, b=2} gives "a=1&b=2".
		for (Map.Entry<String, Object> entry : sortedParams.entrySet()) {
			builder.append(entry.getKey() + "=" + entry.getValue());
			if (size != 1) {
				builder.append("&");
			}
			size--;
		}
		String hz = builder.toString();
		// The app key is appended to the signed string and also used as the HMAC key; sign is
		// added only after this, so it is not part of its own input.
		String sign = Digests.hmacSha256(hz + CTKLibrary.getInstance().getAppKey(), CTKLibrary.getInstance().getAppKey());
		map.put("sign", sign.toUpperCase());

		return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), toJson2(map));
	}

	private static Map<String, Object> sortParams(Map<String, Object> params) {
		if (params == null || params.isEmpty()) {
			return null;
		}
		// Natural String order by char value, so the keys sort as app_id, bundleid, params, sdid,
		// sign_type, ts.
		Map<String, Object> sortedParams = new TreeMap<>(new KeyComparator());
		sortedParams.putAll(params);
		return sortedParams;
	}

	private static String toJson2(Map<String, Object> params) {
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		return gson.toJson(params);
	}

	private static class KeyComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			return compareKeys((String) o1, (String) o2);
		}

		public int compareKeys(String key1, String key2) {
			return key1.compareTo(key2);
		}
	}
}
