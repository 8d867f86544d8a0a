/*
 * Turns request results into script calls on a bound JsInterface. Results are serialized to JSON,
 * then passed through the interface once SchedulerHelper's single-item source emits; errors from
 * that source are ignored. Request replies go to nativeOnResponse as a quoted string, while IM
 * payloads go to nativeOnIMMessage as a raw object literal. Nothing is sent unless the interface
 * is bound at call time.
 */
package com.ixriza.sdk.social.web;

import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.social.util.SchedulerHelper;
import com.ixriza.sdk.social.web.model.JsRequestDataWrapper;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

public class JsResponseHandler {

    private JsInterface jsInterface;

    public JsResponseHandler(JsInterface jsInterface) {
        this.jsInterface = jsInterface;
    }

    public JsInterface getJsInterface() {
        return jsInterface;
    }

    public void responseIM(Map<String,Object> map) {
        if (jsInterface != null && jsInterface.hasBind()) {
            // A null map sends the empty object {}. The JSON is computed now, before the scheduled
            // callback runs.
            final String response = map == null ? "{}" : GsonUtil.toJsonStr(map);
            SchedulerHelper.getOneOnIoThread().subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object o) throws Exception {
                    // Binding can change between scheduling and this callback; if the view was
                    // unbound by then, runJs sends nothing.
                    if (jsInterface != null) {
                        jsInterface.runJs(JsInterface.RESPONSE_IM_FUNCTION,response);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {

                }
            });
        }
    }

    public void response(JsRequestDataWrapper requestDataWrapper) {
        if (jsInterface != null && jsInterface.hasBind()) {
            final String response;
            if (requestDataWrapper == null) {
                response = "{}";
            } else {
                // Params are set to null on the caller's own wrapper before toJson, and they stay
                // null afterwards.
                requestDataWrapper.setParams(null);
                response = requestDataWrapper.toJson();
            }
            SchedulerHelper.getOneOnIoThread().subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object o) throws Exception {
                    if (jsInterface != null) {
                        jsInterface.runJs(JsInterface.RESPONSE_JS_FUNCTION,response);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {

                }
            });
        }
    }


    public void response(JsRequestDataWrapper requestDataWrapper,String key,Object value) {
        // Unlike response(null), a null wrapper here sends nothing. Any earlier rspData is
        // replaced by a one-entry map: for example, key "url" with value "x" gives {"url":"x"}.
        if (requestDataWrapper == null) return;
        Map<String,Object> rspData = new HashMap<>();
        rspData.put(key,value);
        requestDataWrapper.setRspData(rspData);
        response(requestDataWrapper);
    }

    public void responseBooleanResult(JsRequestDataWrapper requestDataWrapper,boolean result) {
        // For example, a result of true sets rspData to {"result":true}.
        response(requestDataWrapper,"result",result);
    }

    public void responseBooleanResult(JsRequestDataWrapper requestDataWrapper,boolean result,String error) {
        if (requestDataWrapper == null) return;
        Map<String,Object> rspData = new HashMap<>();
        rspData.put("result",result);
        // The error entry is stored even when error is null.
        rspData.put("error",error);
        requestDataWrapper.setRspData(rspData);
        response(requestDataWrapper);
    }

}
