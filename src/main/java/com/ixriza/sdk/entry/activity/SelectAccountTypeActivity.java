/*
 * Presents a screen of provider buttons (Huawei, Facebook, email, Google, WeChat, QQ) whose labels
 * and actions depend on a mode read from the launching intent: login, register or bind.
 * onCreateActivity registers for account changes and EventBus events, then binds views, sets the
 * title and hints, routes clicks through a ViewUtil.ClickProxy and tags the buttons. A click
 * reaches onClick. In bind mode with the user's security password enabled, onClick stores the view
 * id in pendingViewId and opens a verify dialog, and a later VerifySecurityPwdSuccessEvent replays
 * the click. Otherwise the click goes straight to handleAccountTypeClick, which checks the network
 * and dispatches to a per-provider start method. Bridge calls share one apiCallback that shows and
 * hides a progress dialog, and onDestroy undoes the registrations.
 */
package com.ixriza.sdk.entry.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.util.NetWorkUtil;
import com.ixriza.sdk.core.widget.dialog.SimpleProgressDialogHelper;
import com.ixriza.sdk.entry.R;
import com.ixriza.sdk.entry.bridge.EmailBridge;
import com.ixriza.sdk.entry.bridge.FacebookBridge;
import com.ixriza.sdk.entry.bridge.GoogleBridge;
import com.ixriza.sdk.entry.bridge.HuaWeiBridge;
import com.ixriza.sdk.entry.bridge.QQBridge;
import com.ixriza.sdk.entry.bridge.WechatBridge;
import com.ixriza.sdk.entry.util.ViewUtil;
import com.ixriza.sdk.service.eventbus.SecurityPwdSwitchStatusChangedEvent;
import com.ixriza.sdk.service.eventbus.VerifySecurityPwdSuccessEvent;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.LoginManager;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.UserEventReportManager;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录方式选择Activity
 */


public class SelectAccountTypeActivity extends BaseUserActivity implements View.OnClickListener,
        AccountManager.OnAccountInfoChangedListener {

    /**
     * Mode values come from the "select_account_type_key" intent extra. Each start method and
     * initViewsForAccountType checks LOGIN and BIND and sends any other value down the register
     * branch. bindViews sets labels only for these three exact values.
     */
    public static final int ACCOUNT_TYPE_LOGIN = 1;   // 登录
    public static final int ACCOUNT_TYPE_REGISTER = 2;     //注册
    public static final int ACCOUNT_TYPE_BIND = 3;

    private LinearLayout huaweiBtn;        //华为
    private LinearLayout facebookBtn;    //fb
    private LinearLayout emailBtn;        //邮箱
    private LinearLayout googleBtn;        //google

    private TextView huaweiTv;
    private TextView googleTv;
    private TextView emailTv;
    private TextView facebookTv;
    private TextView hintTv;
    private TextView securityPwdHintTv;
    private LinearLayout wechatBtn;
    private TextView wechatTv;
    private LinearLayout qqBtn;
    private TextView qqTv;

    /**
     * Holds the view id of a click deferred until the security password is verified. A value of -1
     * means nothing is pending, and handleAccountTypeClick writes -1 at the end of each dispatch
     * that passes the network check.
     */
    private int pendingViewId;

    /**
     * Shared by apiCallback and the guest sync callback, so both drive the same dialog instance.
     */
    final SimpleProgressDialogHelper progressDialogHelper = new SimpleProgressDialogHelper();
    /**
     * Used by every bridge login, bind and register call on this screen. onStart shows the
     * progress dialog over this activity and onComplete dismisses it, so the spinner lasts exactly
     * as long as the bridge's start-to-complete span. Email flows open dialogs and never use it.
     */
    final UserApiActionCallback apiCallback = new UserApiActionCallback() {
        @Override
        public void onComplete() {
            super.onComplete();
            progressDialogHelper.dismiss();
        }

        @Override
        public void onStart() {
            super.onStart();
            progressDialogHelper.show(SelectAccountTypeActivity.this);
        }
    };
    /**
     * Defaults to LOGIN but is overwritten in bindViews from the intent extra, before any listener
     * is attached.
     */
    private int accountType = ACCOUNT_TYPE_LOGIN;
    private boolean isVerifying = false;

    /**
     * Runs on the main thread because it touches views. Re-evaluates the security-password hint
     * each time the switch state changes elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSecurityPwdSwitchStatusChanged(SecurityPwdSwitchStatusChangedEvent event) {
        updateSecurityPwdHint();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVerifySecurityPwdSuccess(VerifySecurityPwdSuccessEvent event) {
        // Replays the click that onClick deferred. The -1 check stops a success event with nothing
        // pending from dispatching anything.
        if (pendingViewId != -1) {
            handleAccountTypeClick(pendingViewId);
        }
    }

    private void handleAccountTypeClick(int viewId){
        // The check runs for direct and replayed clicks alike. On failure it returns before
        // pendingViewId is reset, so a deferred id survives and a later success event retries it.
        if (!NetWorkUtil.isConnected()) {
            ToastUtil.showToastShort(getApplicationContext(), getString(R.string.sdk_hint_no_signal));
            return;
        }

        // Each button's id is compared with the clicked id. An id that matches no button causes no
        // action, but pendingViewId is still cleared below.
        if (viewId == facebookBtn.getId()) {
            // Facebook
            startFacebookAuth();
        } else if (viewId == emailBtn.getId()) {
            // Email登录/注册
            startEmailAuth();
        } else if (viewId == googleBtn.getId()) {
            // Google
            startGoogleAuth();
        } else if (viewId == wechatBtn.getId()) {
            // 微信
            startWechatAuth();
        } else if (viewId == qqBtn.getId()) {
            // QQ
            startQqAuth();
        } else if (viewId == huaweiBtn.getId()) {
            // 华为
            startHuaweiAuth();
        }
        // Prevents a later verify-success event from repeating a click that has already been
        // dispatched.
        pendingViewId = -1;
    }

    /**
     * Every provider start method has the same three-way split: LOGIN calls the bridge's login,
     * BIND calls its bind, and any other mode calls its register.
     */
    private void startHuaweiAuth() {
        if (accountType == ACCOUNT_TYPE_LOGIN) {
            //华为登录接口
            HuaWeiBridge.loginWithHuaWei2(SelectAccountTypeActivity.this, apiCallback);
        } else if (accountType == ACCOUNT_TYPE_BIND) {
            // The Huawei and Google bind calls pass true, whereas the Facebook, WeChat and QQ bind
            // calls pass the current user id from AccountManager.
            HuaWeiBridge.bindWithHuaWei2(SelectAccountTypeActivity.this, true, apiCallback);
        } else {
            // 华为注册接口
            HuaWeiBridge.registerWithHuaWei2(SelectAccountTypeActivity.this, apiCallback);
        }
    }

    private void startFacebookAuth() {
        if (this.accountType == ACCOUNT_TYPE_LOGIN) {
            //fb登录接口
            FacebookBridge.loginWithFacebook2(SelectAccountTypeActivity.this, apiCallback);
        } else if (this.accountType == ACCOUNT_TYPE_BIND) {
            // The id is read from AccountManager at click time, so it reflects whichever account
            // is logged in then.
            FacebookBridge.bindWithFacebook2(SelectAccountTypeActivity.this, AccountManager.getInstance().getUserId(), apiCallback);
        } else {
            // fb注册接口
            FacebookBridge.registerWithFacebook2(SelectAccountTypeActivity.this, apiCallback);
        }
    }

    /**
     * Every email branch only opens an EmailBridge dialog with no callback, so no progress dialog
     * is shown for email.
     */
    private void startEmailAuth() {
        if (this.accountType == ACCOUNT_TYPE_LOGIN) {
            //弹出切换邮箱窗口
            EmailBridge.showSwitchEmailDialog2(SelectAccountTypeActivity.this);
        } else if (this.accountType == ACCOUNT_TYPE_BIND) {
            //执行邮箱绑定
            EmailBridge.showBindEmailDialog2(SelectAccountTypeActivity.this);
        } else {
            //email注册接口
            EmailBridge.showStartNewGameDialog2(SelectAccountTypeActivity.this);
        }
    }

    private void startGoogleAuth() {
        if (this.accountType == ACCOUNT_TYPE_LOGIN) {
            //google登录接口
            GoogleBridge.loginWithGoogleGames2(SelectAccountTypeActivity.this, apiCallback);
        } else if (this.accountType == ACCOUNT_TYPE_BIND) {
            GoogleBridge.bindWithGoogleGames2(SelectAccountTypeActivity.this, true, apiCallback);
        } else {
            // google注册接口
            GoogleBridge.registerWithGoogleGames2(SelectAccountTypeActivity.this, apiCallback);
        }
    }

    private void startWechatAuth() {
        if (this.accountType == ACCOUNT_TYPE_LOGIN) {
            //微信登录接口
            WechatBridge.loginWithWechat2(SelectAccountTypeActivity.this, apiCallback);
        } else if (this.accountType == ACCOUNT_TYPE_BIND) {
            WechatBridge.bindWithWechat2(SelectAccountTypeActivity.this, AccountManager.getInstance().getUserId(), apiCallback);
        } else {
            // 微信注册接口
            WechatBridge.registerWithWechat2(SelectAccountTypeActivity.this, apiCallback);
        }
    }

    private void startQqAuth() {
        if (this.accountType == ACCOUNT_TYPE_LOGIN) {
            //QQ登录接口
            QQBridge.loginWithQQ2(SelectAccountTypeActivity.this, apiCallback);
        } else if (this.accountType == ACCOUNT_TYPE_BIND) {
            QQBridge.bindWithQQ2(SelectAccountTypeActivity.this, AccountManager.getInstance().getUserId(), apiCallback);
        } else {
            // QQ注册接口
            QQBridge.registerWithQQ2(SelectAccountTypeActivity.this, apiCallback);
        }
    }

    /**
     * Every provider button gets this proxy, which is built around this activity as its listener,
     * instead of getting this activity directly.
     */
    private View.OnClickListener clickProxy = new ViewUtil.ClickProxy(this);

    @Override
    public void onClick(View v) {
        // Deferral only happens in bind mode when the user has enabled a security password. Login
        // and register clicks, and binds without a password, dispatch immediately.
        int viewId = v.getId();
        if (accountType == ACCOUNT_TYPE_BIND && SecurityPwdManager.getInstance().isUserEnableSecurityPwd()){
            pendingViewId = viewId;
            SecurityPwdManager.getInstance().showVerifySecurityPwdDialog(this);
        } else {
            handleAccountTypeClick(viewId);
        }
    }

    /**
     * Results go to the Facebook, Google and Huawei bridges in turn with the same arguments.
     * WeChat and QQ are not forwarded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FacebookBridge.forwardActivityResult(requestCode, resultCode, data);
        GoogleBridge.forwardActivityResult(requestCode, resultCode, data);
        HuaWeiBridge.forwardActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Each release here pairs with a registration in onCreateActivity. Leaving out the
        // EventBus unregister would keep this destroyed activity subscribed.
        super.onDestroy();
        AccountManager.getInstance().unregisterAccountInfoChangedListener(this);
        GoogleBridge.release3();
        FacebookBridge.release2();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.ixriza_user_choose_account_type;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        AccountManager.getInstance().registerAccountInfoChangedListener(this);
        // The guard avoids registering twice, which EventBus rejects with an exception, for
        // example if onCreateActivity runs again on the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Order matters. bindViews sets accountType from the intent before initViewsForAccountType
        // reads it, and all views must be found before listeners and tags are applied.
        bindViews();
        initViewsForAccountType();
        setClickListeners();
        setViewTags();
    }

    public void bindViews() {
        huaweiBtn = (LinearLayout) findViewById(R.id.select_huawei_bt);
        facebookBtn = (LinearLayout) findViewById(R.id.select_facebook_bt);
        emailBtn = (LinearLayout) findViewById(R.id.select_email_bt);
        googleBtn = (LinearLayout) findViewById(R.id.select_google_bt);
        huaweiTv = (TextView) findViewById(R.id.huawei_tv);
        googleTv = (TextView) findViewById(R.id.google_tv);
        emailTv = (TextView) findViewById(R.id.email_tv);
        facebookTv = (TextView) findViewById(R.id.facebook_tv);
        hintTv = (TextView) findViewById(R.id.hint_tv);
        securityPwdHintTv = (TextView) findViewById(R.id.security_pwd_hint_tv);
        wechatBtn = (LinearLayout) findViewById(R.id.select_wechat_bt);
        wechatTv = (TextView) findViewById(R.id.wechat_tv);
        qqBtn = (LinearLayout) findViewById(R.id.select_qq_bt);
        qqTv = (TextView) findViewById(R.id.qq_tv);

        // A missing extra means login. Only the Google, email, Facebook, WeChat and QQ labels are
        // set here; the Huawei label keeps its layout text.
        final int type = getIntent().getIntExtra("select_account_type_key", ACCOUNT_TYPE_LOGIN);
        this.accountType = type;
        switch (type){
            case ACCOUNT_TYPE_LOGIN :
                googleTv.setText(R.string.sdk_uc_login_btn_gg);
                emailTv.setText(R.string.sdk_uc_login_btn_email);
                facebookTv.setText(R.string.sdk_uc_login_btn_fb);
                wechatTv.setText(R.string.sdk_uc_login_btn_wx);
                qqTv.setText(R.string.sdk_uc_login_btn_qq);
                break;
            case ACCOUNT_TYPE_REGISTER :
                googleTv.setText(R.string.sdk_uc_reg_btn_gg);
                emailTv.setText(R.string.sdk_uc_reg_btn_email);
                facebookTv.setText(R.string.sdk_uc_reg_btn_fb);
                wechatTv.setText(R.string.sdk_uc_reg_btn_wx);
                qqTv.setText(R.string.sdk_uc_reg_btn_qq);
                break;
            case ACCOUNT_TYPE_BIND :
                googleTv.setText(R.string.sdk_uc_bind_btn_gg);
                emailTv.setText(R.string.sdk_uc_bind_btn_email);
                facebookTv.setText(R.string.sdk_uc_bind_btn_fb);
                wechatTv.setText(R.string.sdk_uc_bind_btn_wx);
                qqTv.setText(R.string.sdk_uc_bind_btn_qq);
                break;
        }
    }

    private void initViewsForAccountType() {
        // Forces five of the six buttons visible, leaving Huawei as the layout defines it.
        // setViewTags later passes all six to the visibility toggle, which runs after this.
        facebookBtn.setVisibility(View.VISIBLE);
        googleBtn.setVisibility(View.VISIBLE);
        emailBtn.setVisibility(View.VISIBLE);
        wechatBtn.setVisibility(View.VISIBLE);
        qqBtn.setVisibility(View.VISIBLE);
        if (accountType == ACCOUNT_TYPE_LOGIN) {
            setTitle(getString(R.string.sdk_switch_account_button));
            hintTv.setText(R.string.sdk_switch_account_for_android_tooltip);
            // Sets the Facebook label to the same mode string bindViews already chose for this
            // mode.
            facebookTv.setText(R.string.sdk_uc_login_btn_fb);
        } else if (accountType == ACCOUNT_TYPE_BIND) {
            setTitle(getString(R.string.sdk_bind_account_view_title));
            hintTv.setText(R.string.sdk_bind_account_for_android_tooltip);
            facebookTv.setText(R.string.sdk_uc_bind_btn_fb);

            // A guest account is synced first. This callback fills names and the hint only in
            // onFailed, so a successful sync leaves that to onAccountInfoChanged and the EventBus
            // hint handler.
            final AccountInfo accountInfo = AccountManager.getInstance().getLoginedAccount();
            if (accountInfo != null && accountInfo.isGuest()) {
                LoginManager.getInstance().sync(accountInfo.getUserId(), new UserApiActionCallback() {
                    @Override
                    public void onFailed() {
                        super.onFailed();
                        showBoundAccountNames(accountInfo);
                        updateSecurityPwdHint();
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        progressDialogHelper.dismiss();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        progressDialogHelper.show(SelectAccountTypeActivity.this);
                    }
                });
            } else {
                // Reached for non-guest accounts and for a null account. showBoundAccountNames
                // does nothing for null, but the hint is still evaluated.
                showBoundAccountNames(accountInfo);
                updateSecurityPwdHint();
            }
        } else {
            // Any mode other than LOGIN or BIND gets the register title and hint.
            setTitle(getString(R.string.sdk_start_a_new_game_view_title));
            hintTv.setText(R.string.sdk_start_a_new_game_for_android_tooltip);
            facebookTv.setText(R.string.sdk_uc_reg_btn_fb);
        }
    }

    public void setClickListeners() {
        huaweiBtn.setOnClickListener(clickProxy);
        //给view设置点击
        emailBtn.setOnClickListener(clickProxy);
        facebookBtn.setOnClickListener(clickProxy);
        googleBtn.setOnClickListener(clickProxy);
        wechatBtn.setOnClickListener(clickProxy);
        qqBtn.setOnClickListener(clickProxy);
    }

    private void setViewTags(){
        // Each button is tagged with its provider name before the same six buttons are handed to
        // toggleViewsVisibilityByUcLoginType.
        huaweiBtn.setTag("huawei");
        facebookBtn.setTag("facebook");
        googleBtn.setTag("google");
        emailBtn.setTag("email");
        wechatBtn.setTag("wechat");
        qqBtn.setTag("qq");

        ViewUtil.toggleViewsVisibilityByUcLoginType(huaweiBtn, facebookBtn, googleBtn, emailBtn, wechatBtn, qqBtn);
    }

    /**
     * For each provider with a non-empty bound name, the button label becomes that name, the
     * button is disabled and dimmed to 0.6 alpha. Email uses getName. Nothing here re-enables a
     * button, so a later call with an empty name keeps the earlier disabled state.
     */
    private void showBoundAccountNames(AccountInfo accountInfo) {
        if (accountInfo != null) {
            if (!TextUtils.isEmpty(accountInfo.getHuaWeiName())) {
                huaweiTv.setText(accountInfo.getHuaWeiName());
                huaweiBtn.setEnabled(false);
                huaweiBtn.setAlpha(0.6f);
            }
            if (!TextUtils.isEmpty(accountInfo.getFacebookName())) {
                facebookTv.setText(accountInfo.getFacebookName());
                facebookBtn.setEnabled(false);
                facebookBtn.setAlpha(0.6f);
            }
            if (!TextUtils.isEmpty(accountInfo.getName())) {
                emailTv.setText(accountInfo.getName());
                emailBtn.setEnabled(false);
                emailBtn.setAlpha(0.6f);
            }
            if (!TextUtils.isEmpty(accountInfo.getGoogleName())) {
                googleTv.setText(accountInfo.getGoogleName());
                googleBtn.setEnabled(false);
                googleBtn.setAlpha(0.6f);
            }
            if (!TextUtils.isEmpty(accountInfo.getWechatName())) {
                wechatTv.setText(accountInfo.getWechatName());
                wechatBtn.setEnabled(false);
                wechatBtn.setAlpha(0.6f);
            }
            if (!TextUtils.isEmpty(accountInfo.getQqName())) {
                qqTv.setText(accountInfo.getQqName());
                qqBtn.setEnabled(false);
                qqBtn.setAlpha(0.6f);
            }
        }
    }

    private void updateSecurityPwdHint(){
        // The hint shows only when the feature is enabled and the switch is not yet checked. Both
        // other combinations hide it with GONE so it takes no space.
        if (SecurityPwdManager.getInstance().isSecurityPwdEnable()) {
            if (!SecurityPwdManager.getInstance().isSecurityPwdSwitchChecked()) {
                securityPwdHintTv.setVisibility(View.VISIBLE);
                securityPwdHintTv.setText(buildSecurityPwdTooltip());
                // The transparent highlight hides the tap background of the clickable span.
                // LinkMovementMethod is what lets the ClickableSpan receive taps at all.
                securityPwdHintTv.setHighlightColor(getResources().getColor(R.color.omt_sdk_core_transparent));
                securityPwdHintTv.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                securityPwdHintTv.setVisibility(View.GONE);
            }
        } else {
            securityPwdHintTv.setVisibility(View.GONE);
        }
    }

    /**
     * Styles the first occurrence of the keyword string inside the tooltip string. For the text
     * "Set a security code now" with the keyword "security code", start is 6 and end is 6 + 13 =
     * 19. If the keyword is absent, the text is returned with no spans.
     */
    private SpannableString buildSecurityPwdTooltip(){
        final String originStr = getString(R.string.sdk_bind_account_for_security_pwd_tooltip);
        final SpannableString spannableString = new SpannableString(originStr);
        final String highlightStr = getString(R.string.sdk_bind_account_for_security_pwd_tooltip_keyword);
        final int start = originStr.indexOf(highlightStr);
        if (start == -1){
            return spannableString;
        }
        final int end = start + highlightStr.length();

        UnderlineSpan underlineSpan = new UnderlineSpan();
        // Underline, click and colour spans all cover the same start to end range.
        spannableString.setSpan(underlineSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // A tap logs the click event with "bindAccount" and "open", then opens the
                // set-security-password dialog over this activity.
                UserEventReportManager.getInstance().logSecurityCodeClick("bindAccount", "open");
                SecurityPwdManager.getInstance().showSetSecurityPwdDialog(SelectAccountTypeActivity.this);
            }
        };
        spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.omt_sdk_uc_guest_info_warning_content));
        spannableString.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * Called by AccountManager after registration in onCreateActivity. It refreshes only the bound
     * names and dimming; the security hint is left to its own event.
     */
    @Override
    public void onAccountInfoChanged(AccountInfo accountInfo) {
        showBoundAccountNames(accountInfo);
    }
}
