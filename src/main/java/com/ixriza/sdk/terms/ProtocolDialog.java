/*
 * Shows a non-cancelable dialog with two tabs that load the privacy policy and the terms of use in
 * a WebView, plus agree and refuse buttons. Callers build it through create, which stores the
 * URLs, language, orientation and callback before show. show triggers onCreate, which inflates the
 * layout and builds both page URLs, and then sizes the window. Agree reports onAccept and closes
 * the dialog; refuse opens a RefuseDialog that shares the same callback. onStop tears down the
 * WebView.
 */
package com.ixriza.sdk.terms;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.util.LanguageUtil;

public class ProtocolDialog extends Dialog {

    public static final int TYPE_PRIVACY = 1;
    public static final int TYPE_SERVICE = 2;

    /**
     * These defaults are used when the matching configured URL is empty. The language is appended
     * as a query parameter in either case.
     */
    private static final String PRIVACY_URL = "https://www.terms-host.example/abroadgame/inner/policy";
    private static final String TERMS_URL = "https://www.terms-host.example/abroadgame/inner/terms";

    private WebView webView;
    private ProgressBar progressBar;
    private TextView privacyBtn;
    private TextView serviceBtn;
    private LinearLayout checkoutLayout;
    private TextView cancelBtn;
    private TextView okBtn;
    private TextView detailsTv;

    // 当前选中的标签页：0 隐私政策，1 服务条款，-1 未选中
    private int currentTab = -1;
    private String privacyUrl;
    private String termsUrl;
    /**
     * Full page addresses including the language query, computed once in bindViews. They are null
     * when the language is empty; the tabs then switch without loading any page.
     */
    private String privacyPageUrl;
    private String termsPageUrl;
    private String language;
    private int orientation;

    private ResultCallback callback;

    public ProtocolDialog(Context context) {
        super(context, R.style.simpleDialogStyle);

    }

    /**
     * The setters run before show so that bindViews, called from onCreate, sees the URLs and
     * language. Changing them after the dialog is created does not rebuild the page URLs.
     */
    public static ProtocolDialog create(Context context, String privacyUrl, String termsUrl,
                                 String language, int orientation, ResultCallback callback) {
        ProtocolDialog protocolDialog = new ProtocolDialog(context);
        protocolDialog.setPrivacyUrl(privacyUrl);
        protocolDialog.setTermsUrl(termsUrl);
        protocolDialog.setCallback(callback);
        protocolDialog.setLanguage(language);
        protocolDialog.setOrientation(orientation);
        return protocolDialog;
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses do not close the dialog, so it ends only through the agree button or a
        // dismiss call made elsewhere.
        setCancelable(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
        LanguageUtil.updateLanguage(getContext(), IxriZaCore.getGameLanguage());
        View rootView =
                LayoutInflater.from(getContext()).inflate(R.layout.omt_sdk_terms_dialog_fragment_protocol, null);
        bindViews(rootView);
        setContentView(rootView);
    }

    @Override
    public void show() {
        // super.show runs onCreate on the first show, so the size is applied after the content
        // view exists.
        super.show();

        updateWindowLayout();
    }

    private void updateWindowLayout() {
        Context context = getContext();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            // Integer division happens before multiplying. Portrait on a 1080 by 1920 screen:
            // height is 1920 / 4 * 3 = 1440 and width is 1080 minus 20dp. Landscape on a 2340 by
            // 1080 screen: width is 2340 / 3 * 2 = 1560 and height is 1080 / 7 * 6 = 154 * 6 =
            // 924.
            if (Configuration.ORIENTATION_PORTRAIT == orientation) {
                lp.width = DisplayUtil.getScreenWidth(context) - DisplayUtil.dp2px(context, 20f);
                lp.height = DisplayUtil.getScreenHeight(context) / 4 * 3;
            } else {
                lp.width = DisplayUtil.getScreenWidth(context) / 3 * 2;
                lp.height = DisplayUtil.getScreenHeight(context) / 7 * 6;
            }
            window.setAttributes(lp);
        }
    }

    /**
     * Looks up each view, sets the localized button texts, builds the page URLs and wires the
     * click handlers. It configures the WebView last, which also opens the privacy tab.
     */
    private void bindViews(View rootView) {

        Context context = getContext();
        LanguageUtil.updateLanguage(context, IxriZaCore.getGameLanguage());

        webView = rootView.findViewById(R.id.webview);
        progressBar = rootView.findViewById(R.id.progress_bar);
        privacyBtn = rootView.findViewById(R.id.privacy_btn);
        serviceBtn = rootView.findViewById(R.id.service_btn);
        checkoutLayout = rootView.findViewById(R.id.checkout_layout);
        cancelBtn = rootView.findViewById(R.id.cancel_btn);
        okBtn = rootView.findViewById(R.id.ok_btn);
        detailsTv = rootView.findViewById(R.id.details_tv);

        okBtn.setText(context.getString(R.string.sdk_agree_button));
        cancelBtn.setText(context.getString(R.string.sdk_refuse_button));
        detailsTv.setText(context.getString(R.string.sdk_policy_terms_tooltip));

        // Built here rather than in create, so they use the language and URLs that create stored.
        privacyPageUrl = buildPrivacyUrl();
        termsPageUrl = buildTermsUrl();

        privacyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already selected does nothing, which avoids reloading
                // its page. currentTab starts at -1, so the first click always runs the full
                // handler.
                if (currentTab == 0) {
                    return;
                }
                checkoutLayout.setBackgroundResource(R.drawable.omt_sdk_terms_protocol_dialog_privacy_tab_bg);
                currentTab = 0;
                privacyBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.omt_sdk_terms_color_btn_1));
                serviceBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.omt_sdk_terms_color_btn_2));
                if (privacyPageUrl != null) {
                    webView.loadUrl(privacyPageUrl);
                }
            }
        });
        serviceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTab == 1) {
                    return;
                }
                checkoutLayout.setBackgroundResource(R.drawable.omt_sdk_terms_protocol_dialog_service_tab_bg);
                currentTab = 1;
                privacyBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.omt_sdk_terms_color_btn_2));
                serviceBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.omt_sdk_terms_color_btn_1));
                if (termsPageUrl != null) {
                    webView.loadUrl(termsPageUrl);
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refuse dialog gets the same orientation and callback. This dialog stays open
                // underneath, and only the refuse dialog's confirm button reports onRefuse.
                RefuseDialog.create(getContext(), orientation, callback).show();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is optional; the dialog is dismissed either way.
                if(callback != null){
                    callback.onAccept();
                }
                dismiss();
            }
        });


        setupWebView();
    }

    private void setupWebView() {
        // 设置背景色透明
        webView.setBackgroundColor(0);
        WebSettings webSettings = webView.getSettings();
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        // 不支持缩放
        webSettings.setSupportZoom(false);
        // 设置初始化渲染的优先级
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 缓存相关处理
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDatabaseEnabled(true);
        //网页内容的宽度是否可大于WebView控件的宽度
        webSettings.setUseWideViewPort(true);
        // 混合内容采用兼容模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 表示在当前的webview中加载
                view.loadUrl(url);
                return true;
            }
        });
        // This client shows the progress bar when a page starts loading and hides it when loading
        // finishes. INVISIBLE keeps the bar's layout space, so the content does not shift.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });

        // Selects the privacy tab at startup. With currentTab at -1 the click handler runs fully
        // and loads the privacy page, which is why this runs only after the listeners are set.
        privacyBtn.callOnClick();
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    public void setTermsUrl(String termsUrl) {
        this.termsUrl = termsUrl;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    protected void onStop() {
        // The WebView is removed from its parent before destroy, and the field is cleared. The
        // null check keeps a second onStop from touching a destroyed view.
        if (webView != null) {
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onStop();
    }

    /**
     * Returns null when language is empty. Otherwise returns the configured URL, or PRIVACY_URL
     * when it is empty, plus the language query. Example: language "fr" with an empty privacyUrl
     * gives PRIVACY_URL + "?lang=fr".
     */
    private String buildPrivacyUrl() {
        if (DisplayUtil.isEmpty(language)) {
            return null;
        }
        if (!DisplayUtil.isEmpty(privacyUrl)) {
            return privacyUrl + "?lang=" + language;
        }
        return PRIVACY_URL + "?lang=" + language;
    }

    /**
     * Follows the same rules as buildPrivacyUrl, using termsUrl and TERMS_URL.
     */
    private String buildTermsUrl() {
        if (DisplayUtil.isEmpty(language)) {
            return null;
        }
        if (!DisplayUtil.isEmpty(termsUrl)) {
            return termsUrl + "?lang=" + language;
        }
        return TERMS_URL + "?lang=" + language;
    }
}
