/*
 * Hosts an H5 page in a SocialWebView and shows a native loading/error panel until the page
 * finishes, then reveals the web content. onCreateActivity checks the network, installs the chrome
 * and view clients, binds a JS bridge, applies cache settings from the server config and picks a
 * preload session whose pattern matches the URL, then loads it. The clients record timestamps,
 * main-frame failures and per-resource errors in shared fields. doOnPageFinished turns these into
 * the error or success view and sends trace reports. On success an injected script reads meta
 * attributes that decide whether the native header bar is shown, with a timed fallback if no
 * answer comes.
 */
package com.ixriza.sdk.social.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.logger.util.NetworkUtils;
import com.ixriza.sdk.component.preload.SonicEngine;
import com.ixriza.sdk.component.preload.SonicSession;
import com.ixriza.sdk.component.util.BitmapUtil;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.serverconfig.ServerConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.core.serverconfig.WebResourcePreloadConfig;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.core.util.LanguageUtil;
import com.ixriza.sdk.core.widget.activity.BaseActivity;
import com.ixriza.sdk.social.R;
import com.ixriza.sdk.social.util.LayoutAdjuster;
import com.ixriza.sdk.social.gamesupport.lottery.LotteryJsInterface;
import com.ixriza.sdk.social.web.model.H5LoadResourceErrorEntity;
import com.ixriza.sdk.social.web.model.H5TraceEntity;
import com.ixriza.sdk.social.web.model.OmtHtmlHeaderMetaModel;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class SocialWebViewActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Intent extra holding the page address; onCreateActivity reads it and every later load,
     * report and preload match uses it.
     */
    public static final String KEY_URL = "Url";
    /**
     * Intent boolean extra; when true getJsInterface binds the lottery bridge instead of the
     * social one.
     */
    public static final String KEY_IS_LOTTERY = "IsLotterry";

    public static int LOTTERY_REQUEST_CODE = 11;
    public static int GAME_ACTION_RESULT_CODE = 22;

    private static final int RESULT_FAILE = 0;
    private static final int RESULT_OK = 1;
    private static final int RESULT_CANCEL = 2;

    private boolean mIsLottery = false;
    private ViewGroup mWebViewHeaderContainer;
    private TextView mWebViewHeaderTitle;

    private ViewGroup mLoadStatusContainer;
    private ProgressBar mLoadProgressBar;
    private ImageView mLoadErrorImg;
    private ImageView mLoadNetErrorImg;
    private TextView mLoadStatusText;

    private ViewGroup mWebViewContainer;
    private SocialWebView mWebView;

    protected String mUrl;
    protected IJsInterface mJsInterface;
    /**
     * Set by the clients when the main frame fails or the page title looks like an error;
     * doOnPageFinished reads it to choose the error or success view and the reported result.
     */
    private boolean mErrorLoad = false;

    /**
     * Trace timestamps: webview start/end bracket the setup in onCreateActivity, native loading
     * start is the first progress callback and native loading end is page finish or the user
     * leaving the loading panel.
     */
    private long webviewStartTime;
    private long webviewEndTime;
    private long nativeLoadingStartTime;
    private long nativeLoadingEndTime;
    /**
     * Random UUID per activity instance, sent with every trace report and handed to
     * SocialJsInterface so its events can be joined with them.
     */
    private String mTraceId;

    /**
     * Milliseconds loadSuccessView waits for the meta script before forcing the success view.
     */
    private static int META_JS_PARSE_WATCHER_INTERVAL_TIME = 3000;
    /**
     * Set once handleFinalLoadSuccessView has run; the fallback timer acts only while it is still
     * false.
     */
    private boolean mMetaJsParseFinished = false;

    /**
     * Sub-resource and HTTP errors collected for the current navigation; cleared in onPageStarted
     * and drained by reportLoadResourceError. The initial capacity of 5 is not a limit.
     */
    private List<H5LoadResourceErrorEntity> resourceErrorList = Collections.synchronizedList(new ArrayList<H5LoadResourceErrorEntity>(5));

    /**
     * 上报h5加载trace记录 成功1 失败0 取消2
     *
     * @param result 加载结果
     */
    private void report(int result) {
        // Nothing is sent unless a server config exists and H5 tracing is enabled, so with no
        // config the timestamps are simply dropped.
        ServerConfig serverConfig = ServerConfigManager.getInstance().getServerConfig();
        if (serverConfig != null && serverConfig.isH5TraceEnable()) {
            Map<String, Object> content = new HashMap<>(16);
            content.put("reporter", "sdk");
            content.put("url", mUrl);
            content.put("traceId", mTraceId);

            // The entity carries all four timestamps as they stand; any that were never set (for
            // example native loading start when no progress arrived) stay 0.
            H5TraceEntity traceEntity = new H5TraceEntity(
                    webviewStartTime,
                    webviewEndTime,
                    nativeLoadingStartTime,
                    nativeLoadingEndTime,
                    result
            );
            content.put("content", traceEntity);

            IxriZaLogger.logInfo("h5trace", content, null);
        }
    }

    /**
     * Sends the collected resource errors as one "h5_resource_error" trace entry, under the same
     * trace gating as report and only when the list is non-empty.
     */
    private void reportLoadResourceError() {
        ServerConfig serverConfig = ServerConfigManager.getInstance().getServerConfig();
        if (serverConfig != null && serverConfig.isH5TraceEnable() && !resourceErrorList.isEmpty()) {
            // Copy first, then clear, so the report owns its own list and the same errors are not
            // sent again on the next page finish.
            ArrayList<H5LoadResourceErrorEntity> loadResourceErrorEntities = new ArrayList<>(resourceErrorList);
            resourceErrorList.clear();
            Map<String, Object> errorContent = new HashMap<>(3);
            errorContent.put("type", "h5_resource_error");
            errorContent.put("list", loadResourceErrorEntities);
            Map<String, Object> content = new HashMap<>(16);
            content.put("url", mUrl);
            content.put("traceId", mTraceId);
            content.put("reporter", "sdk");
            content.put("content", errorContent);

            IxriZaLogger.logInfo("h5trace", content, null);
        }
    }

    /**
     * The status panel's back link counts as a cancelled load (result 2) before closing; the
     * header back button walks web history first; the header close button exits at once without a
     * report.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.load_status_back_btn) {
            nativeLoadingEndTime = System.currentTimeMillis();
            report(2);
            finish();
        } else if (v.getId() == R.id.header_back_btn) {
            onBackPressed();
        } else if (v.getId() == R.id.header_close_btn) {
            finish();
        }
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // Start of the setup span; webviewEndTime is taken just before loadUrl so the span covers
        // layout, bridge binding and preload matching.
        webviewStartTime = System.currentTimeMillis();
        // Runs before setContentView so the layout is inflated after the game language has been
        // applied.
        LanguageUtil.updateLanguage(this, IxriZaCore.getGameLanguage());
        // Generated before getJsInterface is called, because SocialJsInterface receives it.
        mTraceId = UUID.randomUUID().toString();
        setContentView(R.layout.ixriza_social_webview_activity);

        Intent intent = getIntent();
        mUrl = intent.getStringExtra(KEY_URL);
        mIsLottery = intent.getBooleanExtra(KEY_IS_LOTTERY, false);

        LayoutAdjuster.attach(this, needNotchScreenAdapter, isMeizuShortEdges);

        mLoadStatusContainer = findViewById(R.id.webview_load_status_container);
        mLoadProgressBar = findViewById(R.id.load_progress_bar);
        mLoadNetErrorImg = findViewById(R.id.load_net_error_img);
        mLoadErrorImg = findViewById(R.id.load_error_img);
        mLoadStatusText = findViewById(R.id.load_status_text);
        findViewById(R.id.load_status_back_btn).setOnClickListener(this);
        TextView backText = findViewById(R.id.load_status_back_text);
        backText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        mWebViewContainer = findViewById(R.id.webview_container);
        // The web content stays hidden behind the status panel until handleFinalLoadSuccessView
        // makes it visible.
        mWebViewContainer.setVisibility(View.INVISIBLE);
        mWebViewHeaderContainer = findViewById(R.id.webview_header_container);
        findViewById(R.id.header_back_btn).setOnClickListener(this);
        mWebViewHeaderTitle = findViewById(R.id.header_title);
        findViewById(R.id.header_close_btn).setOnClickListener(this);
        mWebView = findViewById(R.id.web_view);

        //先判断网络
        try {
            // With no connection, or if the check itself throws, the activity shows the no-signal
            // panel and returns before any client is installed or URL is loaded; only the panel's
            // back link and the system back key remain useful.
            if(!NetworkUtils.isConnected()){
                netErrorView();
                return;
            }
        }catch (Exception e){
            netErrorView();
            return;
        }

        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.setWebViewClient(mWebViewClient);

        //注册js交互接口
        mJsInterface = getJsInterface();
        // A null bridge is allowed (subclasses may return one) and simply skips binding.
        if (mJsInterface != null) {
            mJsInterface.bind(this, mWebView);
        }

        // Before KitKat evaluateJavascript does not exist, so loadSuccessView falls back to a
        // javascript: URL that calls this object to deliver the meta data.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mWebView.addJavascriptInterface(new OmtHtmlHeaderMetaJsInterface(), OmtHtmlHeaderMetaJsInterface.JS_INTERFACE_NAME);
        }


        WebSettings webSettings = mWebView.getSettings();
        ServerConfig serverConfig = ServerConfigManager.getInstance().getServerConfig();
        // Caching stays off unless a server config exists and explicitly enables H5 caching; a
        // missing config means LOAD_NO_CACHE.
        if (serverConfig == null || !serverConfig.isH5LoadCache()) {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        mErrorLoad = false;

        try {
            ServerConfig config = ServerConfigManager.getInstance().getServerConfig();
            boolean matchSonicPreload = false;
            // Walks the preload list in order and stops at the first entry whose match key, used
            // as a regex, is found anywhere in the URL (find, not a full match); that entry's key
            // and version open the preload session.
            if (config != null && config.getPreloadList() != null) {
                List<WebResourcePreloadConfig> preloadList = config.getPreloadList();
                for (WebResourcePreloadConfig preloadConfig : preloadList) {
                    if (preloadConfig == null) {
                        continue;
                    }
                    if (!TextUtils.isEmpty(preloadConfig.getMatchKey())) {
                        try {
                            // A key that is not a valid regex is logged with the key and URL, and
                            // the loop goes on to the next entry.
                            matchSonicPreload = Pattern.compile(preloadConfig.getMatchKey()).matcher(mUrl).find();
                            if (matchSonicPreload) {
                                //初始化 SonicSession
                                sonicSession = SonicEngine.getInstance().getSession(preloadConfig.getMatchKey(),
                                        preloadConfig.getVersion());
                                break;
                            }
                        } catch (PatternSyntaxException e) {
                            Map<String, String> customMsg = new HashMap<>();
                            customMsg.put("reg", preloadConfig.getMatchKey());
                            customMsg.put("url", mUrl);
                            IxriZaLogger.logError(e, customMsg);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any other failure while matching, such as a null URL reaching the matcher, leaves
            // the page loading without a preload session.
            sonicSession = null;
        }
        webviewEndTime = System.currentTimeMillis();

        // Loading the URL triggers the client callbacks below.
        mWebView.loadUrl(mUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds the bridge first, then detaches the WebView from its parent, removes the meta
        // interface and both clients before destroy, so no page callback reaches this activity
        // afterwards.
        if (mJsInterface != null) {
            mJsInterface.unbind();
        }

        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.removeJavascriptInterface(OmtHtmlHeaderMetaJsInterface.JS_INTERFACE_NAME);
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null) {
                parent.removeView(mWebView);
            }
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mWebView.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history and leaves the activity only when there is nothing
        // to go back to; the header back button routes here too.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from screens the bridge started are forwarded to it; a failure there is logged
        // instead of crashing the activity.
        if (mJsInterface != null) {
            try {
                mJsInterface.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }
        }
    }

    /**
     * Both overloads write into the in-page header bar instead of the window title;
     * onReceivedTitle calls the CharSequence one.
     */
    @Override
    public void setTitle(CharSequence title) {
        mWebViewHeaderTitle.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        mWebViewHeaderTitle.setText(titleId);
    }

    private WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onReceivedTitle(WebView view, final String title) {
            // Titles containing "available" or "error" (case-sensitive) are treated as a failed
            // load and never shown; for example "Webpage not available" sets the error flag, while
            // "Home" becomes the header title.
            if (StringUtil.isEmpty(title)) {
                return;
            }

            if (title.contains("available") || title.contains("error")) {
                mErrorLoad = true;
            } else {
                setTitle(title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // Only the first progress callback records the time; later ones see a positive value
            // and skip.
            if (nativeLoadingStartTime <= 0) {
                nativeLoadingStartTime = System.currentTimeMillis();
            }
        }

    };

    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each new navigation starts with an empty error list, so reports only cover the page
            // that just finished.
            resourceErrorList.clear();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            doOnPageFinished();
        }

        // Every link is loaded in this same WebView, and returning true means it is never handed
        // to another app.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return doShouldInterceptRequest(view, url);
        }

        // On API 23 and later the request-based overload below sets the flag for main-frame
        // errors, so this older callback acts only on earlier versions.
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }
            mErrorLoad = true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only main-frame failures switch the page to the error view; sub-resource failures
            // are just recorded for the report.
            if (request.isForMainFrame()) {
                mErrorLoad = true;
            }

            if (error != null && request != null) {
                LogUtil.d("onReceivedError", error.getDescription() + "");
                resourceErrorList.add(new H5LoadResourceErrorEntity(error.getErrorCode(), request.getUrl().toString()));
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // HTTP status errors are only recorded for the resource report; they never set the
            // error flag.
            if (errorResponse != null && request != null) {
                Log.d("onReceivedHttpError", errorResponse.getStatusCode() + "");
                resourceErrorList.add(new H5LoadResourceErrorEntity(errorResponse.getStatusCode(), request.getUrl().toString()));
            }
        }

    };

    /**
     * Chooses the view from mErrorLoad, stamps native loading end, reports 0 for failure or 1 for
     * success, then flushes the collected resource errors; it runs on every finished navigation,
     * so each one sends its own reports.
     */
    protected void doOnPageFinished() {
        if (mErrorLoad) {
            loadErrorView();
        } else {
            loadSuccessView();
        }
        nativeLoadingEndTime = System.currentTimeMillis();
        if (mErrorLoad) {
            report(0);
        } else {
            report(1);
        }

        reportLoadResourceError();
    }

    /**
     * The status panel stays up and the web content stays hidden; only the spinner is swapped for
     * the error image and message.
     */
    private void loadErrorView() {
        mLoadProgressBar.setVisibility(View.GONE);
        mLoadErrorImg.setVisibility(View.VISIBLE);
        mLoadStatusText.setText(R.string.sdk_web_page_load_error_info);
    }

    private void netErrorView() {
        mLoadProgressBar.setVisibility(View.GONE);
        mLoadNetErrorImg.setVisibility(View.VISIBLE);
        mLoadStatusText.setText(R.string.sdk_hint_no_signal);
    }

    /**
     * The injected script collects every element carrying an ixriza-sdk-field attribute into an
     * object of field to ixriza-sdk-value, with '' for a missing value, and returns it as a JSON
     * string.
     */
    private void loadSuccessView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript(
                    "(function () { \n" +
                            "    var data = {}; \n" +
                            "    var $sdkMetas = document.querySelectorAll('[ixriza-sdk-field]'); \n" +
                            "    for (var i = 0; i  < $sdkMetas.length; i++) { \n" +
                            "        data[$sdkMetas[i].getAttribute('ixriza-sdk-field')] = $sdkMetas[i].getAttribute('ixriza-sdk-value') || ''; \n" +
                            "    }; \n" +
                            "    return JSON.stringify(data); \n" +
                            "})();",
                    new ValueCallback<String>() {
                        // evaluateJavascript delivers the result JSON-encoded, so the script's
                        // string arrives as a quoted literal; for example {"k":"v"} arrives as
                        // "{\"k\":\"v\"}" and nextString unwraps it back to {"k":"v"}.
                        @Override
                        public void onReceiveValue(String value) {
                            String metaData = "";
                            JsonReader reader = new JsonReader(new StringReader(value));
                            // Lenient mode lets the reader accept a bare top-level string; a null
                            // or non-string result leaves metaData empty.
                            reader.setLenient(true);
                            try {
                                if (reader.peek() != JsonToken.NULL) {
                                    if (reader.peek() == JsonToken.STRING) {
                                        metaData = reader.nextString();
                                    }
                                }
                            } catch (IOException e) {
                                Map<String, String> customMsg = new HashMap<>();
                                customMsg.put("parse ixriza html header meta info: ", value);
                                IxriZaLogger.logError(e, customMsg);
                            } finally {
                                try {
                                    reader.close();
                                } catch (IOException e) {
                                    // Ignore.
                                }
                                // Runs in finally, so the page is revealed even when parsing the
                                // script result fails.
                                handleFinalLoadSuccessView(metaData);
                            }
                        }
                    });
        } else {
            // Pre-KitKat path: the script's result is passed straight to the meta bridge, which
            // calls handleFinalLoadSuccessView on the UI thread.
            mWebView.loadUrl(
                    "javascript:window.ixriza_html_header_meta.parseHtmlHeaderMetaData(" +
                            "(function () { \n" +
                            "    var data = {}; \n" +
                            "    var $sdkMetas = document.querySelectorAll('[ixriza-sdk-field]'); \n" +
                            "    for (var i = 0; i  < $sdkMetas.length; i++) { \n" +
                            "        data[$sdkMetas[i].getAttribute('ixriza-sdk-field')] = $sdkMetas[i].getAttribute('ixriza-sdk-value') || ''; \n" +
                            "    }; \n" +
                            "    return JSON.stringify(data); \n" +
                            "})() \n" +
                            ");"
            );
        }
        // Fallback timer on the main thread, disposed at ON_DESTROY so it cannot touch views after
        // destroy; if no script result arrived within the interval it reveals the page with no
        // meta data.
        Observable.timer(META_JS_PARSE_WATCHER_INTERVAL_TIME, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.<Long>autoDisposable(
                        AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long tick) throws Exception {
                        if (!mMetaJsParseFinished) {
                            // 强制执行加载成功回调.
                            handleFinalLoadSuccessView(null);
                        }
                    }
                });

    }

    /**
     * Finalises a successful load: the header follows the parsed meta only when a model was
     * produced, otherwise it keeps its layout visibility; the web content is then shown and the
     * status panel hidden. It may run again from the timer or bridge, and that only repeats the
     * same view changes.
     */
    private void handleFinalLoadSuccessView(String metaData) {
        mMetaJsParseFinished = true;
        OmtHtmlHeaderMetaModel model = GsonUtil.fromJsonStr(metaData, OmtHtmlHeaderMetaModel.class);
        if (model != null) {
            if (model.isWithHeader()) {
                mWebViewHeaderContainer.setVisibility(View.VISIBLE);
            } else {
                mWebViewHeaderContainer.setVisibility(View.GONE);
            }
        }

        mWebViewContainer.setVisibility(View.VISIBLE);
        mLoadStatusContainer.setVisibility(View.GONE);
    }

    // ---------------------------------intercept request start--------------------------
    protected WebResourceResponse doShouldInterceptRequest(WebView view, String url) {
        // A null response lets the WebView fetch the URL itself.
        WebResourceResponse resourceResponse = null;
        if (!TextUtils.isEmpty(url) && url.startsWith(WebConstants.WEB_IMAGE_PROTOCOL)) {
            url = url.substring(WebConstants.WEB_IMAGE_PROTOCOL.length()).trim();
            try {
                byte[] data = BitmapUtil.getBytes(this, url, WebConstants.DEFAULT_UPLOAD_RESOLUTION, WebConstants.DEFAULT_UPLOAD_RESOLUTION);
                InputStream inputStream = new ByteArrayInputStream(data);
                // The bytes are always labelled image/jpg with UTF-8 encoding, whatever the source
                // file's format; if loading throws, the error is logged and null is returned.
                resourceResponse = new WebResourceResponse(WebConstants.IMAGE_MIME_TYPE, WebConstants.ENCODING_UTF_8, inputStream);
            } catch (Exception e) {
                IxriZaLogger.logError(e);
            }
        } else if (sonicSession != null) {
            // Other URLs go to the preload session when one matched in onCreateActivity; it may
            // also return null, leaving the request to the network.
            resourceResponse = sonicSession.requestResource(url);
        }
        return resourceResponse;
    }
    // ---------------------------------intercept request end----------------------------


    protected IJsInterface getJsInterface() {
        // Called from onCreateActivity after mIsLottery and mTraceId are set; subclasses may
        // override it, and a null return means no bridge.
        if (mIsLottery) {
            return new LotteryJsInterface();
        } else {
            return new SocialJsInterface(mTraceId);
        }
    }



    /**
     * JS bridge used only before KitKat; its name must match the window object called in
     * loadSuccessView's fallback script.
     */
    private class OmtHtmlHeaderMetaJsInterface {
        public static final String JS_INTERFACE_NAME = "ixriza_html_header_meta";

        @JavascriptInterface
        public void parseHtmlHeaderMetaData(final String metaValue) {
            // Bridge methods are called off the UI thread, so the view updates are posted to it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleFinalLoadSuccessView(metaValue);
                }
            });
        }
    }

    /**
     * Chosen in onCreateActivity; when null, doShouldInterceptRequest never consults a preload
     * session.
     */
    private SonicSession sonicSession;
}
