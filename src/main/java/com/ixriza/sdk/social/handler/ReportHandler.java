/*
 * Turns the web page's report requests into SDK log entries. Errors are logged as an H5Exception
 * with the page's extra map attached. Info events are logged by name, and both kinds get this
 * handler's traceId when they carry extra data. The "apiLog" event takes another path: it is
 * logged only if the server config's API log and exclude lists for its module allow that URL, and
 * it never gets a traceId. Both request types are reported as handled, even when the params turn
 * out to be unusable.
 */
package com.ixriza.sdk.social.handler;

import android.text.TextUtils;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.core.http.NetworkAnalysisManager;
import com.ixriza.sdk.core.serverconfig.ServerConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.social.web.JsResponseHandler;
import com.ixriza.sdk.social.web.model.H5Exception;
import com.ixriza.sdk.social.web.model.JsRequestDataWrapper;
import com.ixriza.sdk.social.web.model.ReportWrapper;

import java.util.List;
import java.util.Map;

public class ReportHandler extends BaseHandler {
    public ReportHandler(JsResponseHandler jsResponseHandler, String traceId) {
        super(jsResponseHandler, traceId);
    }

    @Override
    public boolean doRequest(String requestType, JsRequestDataWrapper wrapper) {
        switch (requestType) {
            case "reportError":
                reportError(wrapper);
                // Handled is reported as soon as the type matches, even if the params can't be
                // parsed and nothing gets logged.
                return true;
            case "reportInfo":
                reportInfo(wrapper);
                return true;
        }
        return false;
    }

    private void reportError(JsRequestDataWrapper wrapper) {
        ReportWrapper reportWrapper = GsonUtil.fromJsonStr(wrapper.getParams(), ReportWrapper.class);
        if (reportWrapper == null) {
            return;
        }
        Map<String, Object> extraParams = reportWrapper.getExtraMap();
        // The traceId is added only when the page sent an extra map; with no map the error is
        // logged with null extras.
        if (extraParams != null) {
            extraParams.put("traceId", mTraceId);
        }
        IxriZaLogger.logError2(new H5Exception(), extraParams);
    }

    private void reportInfo(JsRequestDataWrapper wrapper) {
        ReportWrapper reportWrapper = GsonUtil.fromJsonStr(wrapper.getParams(), ReportWrapper.class);
        if (reportWrapper == null || TextUtils.isEmpty(reportWrapper.getEventName())) {
            return;
        }
        Map<String, Object> data = reportWrapper.getExtraMap();
        // "apiLog" events skip the traceId and go through the server-config filter instead.
        if (reportWrapper.getEventName().equals("apiLog")) {
            logApiEvent(reportWrapper.getEventName(), data);
            return;
        }
        if (data != null) {
            data.put("traceId", mTraceId);
        }
        IxriZaLogger.logInfo(reportWrapper.getEventName(), data, null);
    }

    private void logApiEvent(String eventName, Map<String, Object> data) {
        if (TextUtils.isEmpty(eventName) || data == null) {
            return;
        }

        // Both api_module and url are read as Strings, so the page must send them as JSON strings.
        boolean apiLogEnabled = isApiLogEnabled((String) data.get("api_module"), (String) data.get("url"));
        if (!apiLogEnabled) {
            return;
        }
        // api_module is needed only for the filter, so it is removed before logging; url and the
        // other fields stay.
        data.remove("api_module");
        IxriZaLogger.logInfo(eventName, data, null);
    }

    private boolean isApiLogEnabled(String apiModule, String url) {
        // Without a module, a URL or a server config, API logging stays off.
        if (TextUtils.isEmpty(apiModule) || TextUtils.isEmpty(url)) {
            return false;
        }
        ServerConfig serverConfig = ServerConfigManager.getInstance().getServerConfig();
        if (serverConfig == null) {
            return false;
        }
        Map<String, List<String>> apiLogList = serverConfig.getApiLogList();
        Map<String, List<String>> excludeList = serverConfig.getExcludeApiList();
        // Each list is looked up by module and may be null; the final include/exclude decision
        // rests with NetworkAnalysisManager.
        List<String> apiLog = (apiLogList == null) ? null : apiLogList.get(apiModule);
        List<String> exclude = (excludeList == null) ? null : excludeList.get(apiModule);
        return NetworkAnalysisManager.getInstance().isTraceReportApiLog(apiModule, url, apiLog, exclude);
    }
}
