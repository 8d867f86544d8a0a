/*
 * Base bridge that registers itself on a SocialWebView under its own name and keeps the activity
 * and view while bound. Outgoing calls go to the view's quoting script runner or its raw runner,
 * chosen by function name.
 */
package com.ixriza.sdk.social.web;

import android.app.Activity;
import android.content.Intent;

public abstract class JsInterface implements IJsInterface{

    public static String RESPONSE_JS_FUNCTION = "nativeOnResponse";
    public static String RESPONSE_IM_FUNCTION = "nativeOnIMMessage";

    protected Activity mActivity;
    protected SocialWebView mWebView;

    @Override
    public void bind(Activity activity,SocialWebView webView) {
        if (activity == null || webView == null) {
            throw new IllegalArgumentException("参数不能为空");
        }
        // Clearing first removes this object from any previously bound view, so rebinding does not
        // leave the old view still exposing it.
        unbind();
        mActivity = activity;
        mWebView = webView;
        webView.addJavascriptInterface(this,getJsInterfaceName());
    }

    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public void unbind() {
        if (mWebView != null) {
            mWebView.removeJavascriptInterface(getJsInterfaceName());
        }
        mWebView = null;
        mActivity = null;
    }

    protected boolean hasBind() {
        return mActivity != null && mWebView != null;
    }

    public void runJs(String function,Object... params) {
        if (mWebView != null) {
            // Only nativeOnResponse gets quoted string arguments. Any other name, including
            // nativeOnIMMessage, gets its arguments inserted raw.
            if (RESPONSE_JS_FUNCTION.equals(function)) {
                mWebView.runJs(function,params);
            } else {
                mWebView.runJsForIM(function,params);
            }
        }
    }

    /**
     * Does nothing by default.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

}
