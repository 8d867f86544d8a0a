package com.ixriza.sdk.social.handler;

import com.ixriza.sdk.social.web.JsResponseHandler;
import com.ixriza.sdk.social.web.model.JsRequestDataWrapper;

/**
 * Handles a group of page requests and answers through the response handler.
 */
public abstract class BaseHandler {

    protected JsResponseHandler responseHandler;
    protected String mTraceId;

    public BaseHandler(JsResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    public BaseHandler(JsResponseHandler responseHandler, String traceId) {
        this.responseHandler = responseHandler;
        this.mTraceId = traceId;
    }

    /**
     * True when this handler took the request.
     */
    public abstract boolean doRequest(String requestType, JsRequestDataWrapper wrapper);
}
