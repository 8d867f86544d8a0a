/*
 * Answers instant-messaging requests from the web page by dispatching on the request type. Each
 * request is passed to the IMProviderService found through ARouterUtil, and that service may be
 * absent. Init and single-conversation requests reply through the JsResponseHandler with a result
 * flag and, on failure, a message. Close and open-all calls are fire-and-forget and send no reply.
 * After init, the IM service can push unread counts and forced-close events to the page through
 * responseIM, apart from any request.
 */
package com.ixriza.sdk.social.handler;

import android.text.TextUtils;

import com.ixriza.sdk.callback.im.AbsIMCallback;
import com.ixriza.sdk.callback.im.IMCallback;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.service.provider.ARouterUtil;
import com.ixriza.sdk.service.provider.IMProviderService;
import com.ixriza.sdk.social.web.JsResponseHandler;
import com.ixriza.sdk.social.web.model.ImWrapper;
import com.ixriza.sdk.social.web.model.JsRequestDataWrapper;

import java.util.HashMap;
import java.util.Map;

public class IMRequestHandler extends BaseHandler {

    public IMRequestHandler(JsResponseHandler h5ResponseHandler) {
        super(h5ResponseHandler);
    }

    private void initIM(final JsRequestDataWrapper wrapper) {
        IMProviderService service = ARouterUtil.navigation(IMProviderService.class);
        if (service != null) {
            // The success and failure callbacks answer this setup request; onUnRead and
            // onForceClose push standalone events to the page through responseIM instead.
            service.init(new IMCallback() {
                @Override
                public void onSuccess() {
                    responseHandler.responseBooleanResult(wrapper, true);
                }

                @Override
                public void onFailed(String code, String msg) {
                    // A failure replies {result:false, message:msg}; the error code is not passed
                    // on.
                    Map<String, Object> result = new HashMap<>(2);
                    result.put("result", false);
                    result.put("message", msg);
                    wrapper.setRspData(result);
                    responseHandler.response(wrapper);
                }

                @Override
                public void onUnRead(int count) {
                    // Unread events reach the page as {count, type:"unread"}; with 3 unread the
                    // payload is count 3, type "unread".
                    Map<String, Object> data = new HashMap<>(2);
                    data.put("count", count);
                    data.put("type", "unread");
                    responseHandler.responseIM(data);
                }

                @Override
                public void onForceClose() {
                    // A forced close reaches the page as type "destroy" with message "destroy".
                    Map<String, Object> event = new HashMap<>(2);
                    event.put("message", "destroy");
                    event.put("type", "destroy");
                    responseHandler.responseIM(event);
                }
            });
        } else {
            // With no IM service available, setup is answered with just {result:false}.
            Map<String, Object> rspData = new HashMap<>(1);
            rspData.put("result", false);
            wrapper.setRspData(rspData);
            responseHandler.response(wrapper);
        }
    }

    private void closeIM() {
        IMProviderService service = ARouterUtil.navigation(IMProviderService.class);
        if (service != null) {
            // Does nothing and sends no reply if the service is missing.
            service.close();
        }
    }

    private void openSingleConversation(final JsRequestDataWrapper wrapper) {
        IMProviderService service = ARouterUtil.navigation(IMProviderService.class);
        if (service != null) {
            // Empty params are answered with {result:false}; a null wrapper cannot carry a reply,
            // so nothing is sent.
            if (wrapper == null || TextUtils.isEmpty(wrapper.getParams())) {
                if (wrapper != null) {
                    Map<String, Object> rspData = new HashMap<>(1);
                    rspData.put("result", false);
                    wrapper.setRspData(rspData);
                    responseHandler.response(wrapper);
                }
                return;
            }
            // Parsing into ImWrapper only checks that the params are readable JSON; the service
            // gets the raw params string, not the parsed object.
            ImWrapper imWrapper = GsonUtil.fromJsonStr(wrapper.getParams(), ImWrapper.class);
            if (imWrapper == null) {
                Map<String, Object> rspData = new HashMap<>(1);
                rspData.put("result", false);
                wrapper.setRspData(rspData);
                responseHandler.response(wrapper);
                return;
            }
            service.openSingleConversation(wrapper.getParams(), new AbsIMCallback() {
                @Override
                public void onSuccess() {
                    responseHandler.responseBooleanResult(wrapper, true);
                }

                @Override
                public void onFailed(String code, String msg) {
                    Map<String, Object> result = new HashMap<>(2);
                    result.put("result", false);
                    result.put("message", msg);
                    wrapper.setRspData(result);
                    responseHandler.response(wrapper);
                }
            });
        } else {
            Map<String, Object> rspData = new HashMap<>(1);
            rspData.put("result", false);
            wrapper.setRspData(rspData);
            responseHandler.response(wrapper);
        }
    }

    private void openAllConversations() {
        IMProviderService service = ARouterUtil.navigation(IMProviderService.class);
        if (service != null) {
            // Like closeIM, this gives the page no reply either way.
            service.openAllConversations();
        }
    }

    @Override
    public boolean doRequest(String requestType, JsRequestDataWrapper wrapper) {
        // Returns true for the four IM request types handled here and false for any other type.
        LogUtil.e("IMRequestHandler", "doRequest: " + requestType);
        switch (requestType) {
            case "setUpIMConnectServer":
                initIM(wrapper);
                return true;
            case "closeIMConnectServer":
                closeIM();
                return true;
            case "openIMSingleConversation":
                openSingleConversation(wrapper);
                return true;
            case "openIMAllConversations":
                openAllConversations();
                return true;
            default:
                return false;
        }
    }
}
