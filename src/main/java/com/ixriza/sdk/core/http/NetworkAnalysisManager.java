/*
 * Decides whether a request URL should be traced for API logging. isTraceReportApiLog parses the
 * URL and requires its host to equal the host of SdkHttpUrlManager's monitor URL for the given
 * flag. It then matches the path against the allow list, where "all" accepts every path not hit by
 * the exclude list. The class is a stateless singleton held by InstanceHolder.
 */
package com.ixriza.sdk.core.http;

import android.net.Uri;
import android.text.TextUtils;

import com.ixriza.sdk.component.util.LogUtil;

import java.util.List;

public class NetworkAnalysisManager {

    private NetworkAnalysisManager() {
    }

    public static NetworkAnalysisManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 请求的url是否需要上报
     */
    public boolean isTraceReportApiLog(String traceReportFlag, String requestUrl, List<String> apiLogList, List<String> excludeApiList) {
        // Returns false if the flag or URL is empty or the allow list is null.
        if (TextUtils.isEmpty(traceReportFlag) || TextUtils.isEmpty(requestUrl) || apiLogList == null) {
            return false;
        }

        Uri requestUri = null;
        try {
            requestUri = Uri.parse(requestUrl);
        } catch (Exception ignored) {
        }

        if (requestUri == null) return false;
        String host = requestUri.getHost(); // 获取主机名
        String encodedPath = requestUri.getEncodedPath(); // 路径
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(encodedPath)) return false;
        LogUtil.d("NetworkAnalysisManager", "host:" + host);
        LogUtil.d("NetworkAnalysisManager", "encodedPath:" + encodedPath);

        // Each trace flag maps to its own monitor URL, and only hosts equal to that URL's host are
        // candidates. The comparison is exact and case-sensitive.
        String monitorUrl = SdkHttpUrlManager.getMonitorUrl(traceReportFlag);
        Uri monitorUri = null;
        try {
            monitorUri = Uri.parse(monitorUrl);
            LogUtil.d("NetworkAnalysisInterceptor", "uri.getHost():" + monitorUri.getHost());
        } catch (Exception ignored) {
        }

        if (monitorUri == null || monitorUri.getHost() == null) return false;
        if (!monitorUri.getHost().equals(host)) return false;
        // List order matters. An "all" entry decides the result at once, so paths listed after it
        // are never checked.
        for (String path : apiLogList) {
            if ("all".equals(path)) {
                // 上报所有url，需要判断是否需要排除
                if (excludeApiList != null && isExcludePath(excludeApiList, encodedPath)) {
                    return false;
                }

                return true;
            } else if (encodedPath.contains(path)) {
                return true;
            }
        }

        return false;
    }

    private boolean isExcludePath(List<String> excludeApiList, String encodedPath) {
        if (excludeApiList == null || excludeApiList.isEmpty()) {
            return false;
        }

        for (String exclude : excludeApiList) {
            // Exclusion also uses substring matching. The first exclude entry found anywhere in
            // the path rejects it.
            if (encodedPath.contains(exclude)) {
                return true;
            }
        }

        return false;
    }

    private static final class InstanceHolder {
        private static final NetworkAnalysisManager INSTANCE = new NetworkAnalysisManager();
    }
}
