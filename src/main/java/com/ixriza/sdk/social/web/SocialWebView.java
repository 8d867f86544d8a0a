/*
 * WebView configured in every constructor with script, DOM storage and caching turned on, and
 * password saving, form saving and zoom turned off. Text scale is fixed. Two helpers run a script
 * function by loading a javascript: URL: runJs quotes and escapes String arguments, while
 * runJsForIM inserts every argument as raw text.
 */
package com.ixriza.sdk.social.web;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class SocialWebView extends WebView {

    /** 默认的字符编码格式 */
    public static final String DEFAULT_ENCODING = "UTF-8";

    /** 默认的mime类型 */
    public static final String DEFAULT_MIME_TYPE = "text/html";

    public SocialWebView(Context context) {
        super(context);
        initWebView();
    }

    public SocialWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    public SocialWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView();
    }

    public SocialWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initWebView();
    }

    public SocialWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        initWebView();
    }

    /**
     * Runs from within the WebView constructor chain, so a subclass override executes before that
     * subclass's own field initializers.
     */
    protected void initWebView(){
        WebSettings webSettings = getSettings();
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setUseWideViewPort(true);
        // A value of 100 keeps text at its designed size regardless of the system font scale.
        webSettings.setTextZoom(100);
        // Mixed content mode exists from API 21. Never-allow blocks http subresources on an https
        // page.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        removeAllViews();
    }

    public void runJs(String func,Object... params) {
        // Example: runJs("f", "it's", 2, null) builds javascript:f('it\'s',2,null); numbers and
        // other objects go in through toString.
        StringBuilder sb = new StringBuilder("javascript:" + func + "(");
        if (params != null && params.length > 0) {
            for (int i = 0;i < params.length; i++) {
                Object obj = params[i];
                // Null params are passed as the script literal null.
                if (obj == null) {
                    obj = "null";
                } else if (obj instanceof String) {
                    // 转义后放入单引号字符串字面量
                    String str = ((String) obj).replace("\\", "\\\\").replace("'", "\\'")
                            .replace("\n", "\\n").replace("\r", "\\r");
                    obj = "'" + str + "'";
                }
                sb.append(obj);
                if (i != params.length - 1) {
                    sb.append(",");
                }
            }
        }
        sb.append(");");
        loadUrl(sb.toString());
    }
    /**
     * Example: runJsForIM("g", "{\"a\":1}") builds javascript:g({"a":1}); a String that is not
     * valid script breaks the call.
     */
    public void runJsForIM(String func,Object... params) {
        StringBuilder sb = new StringBuilder("javascript:" + func + "(");
        if (params != null && params.length > 0) {
            for (int i = 0;i < params.length; i++) {
                Object obj = params[i];
                // Params go in via toString with no quoting, so a String must already be valid
                // script such as JSON; a null param goes in as the script literal null.
                sb.append(obj);
                if (i != params.length - 1) {
                    sb.append(",");
                }
            }
        }
        sb.append(");");
        loadUrl(sb.toString());
    }
    public void loadDataWithBaseURL(String baseUrl,String data) {
        // Fills in text/html, UTF-8 and an empty history URL for the five-argument WebView method.
        loadDataWithBaseURL(baseUrl,data,DEFAULT_MIME_TYPE,DEFAULT_ENCODING,"");
    }

}
