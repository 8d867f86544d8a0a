/*
 * Shows the current account's center screen: either a guest layout or a normal layout, each
 * inflated lazily from a ViewStub, plus the bound name for each platform, email and security-code
 * actions, and buttons that open the account-type selector. updateAccountInfo is the hub:
 * setupHeader calls it at creation and it runs again on each AccountManager change. It chooses the
 * layout, tags each platform row and stores the row's binding state as a keyed view tag.
 * updateEmailActions, updateFacebookStatus and the later Facebook status callback all read those
 * stored states, so they depend on bindAccountItem having run first. Clicks that need a security
 * code park their target in pendingVerifyAction until an EventBus success event resumes them.
 */
package com.ixriza.sdk.entry.activity;

import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfigManager;
import com.ixriza.sdk.entry.OneMTFAQ;
import com.ixriza.sdk.entry.R;
import com.ixriza.sdk.entry.bridge.EmailBridge;
import com.ixriza.sdk.entry.bridge.FacebookBridge;
import com.ixriza.sdk.service.eventbus.SecurityPwdSwitchStatusChangedEvent;
import com.ixriza.sdk.service.eventbus.VerifySecurityPwdSuccessEvent;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.UserEventReportManager;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;
import com.ixriza.sdk.user.base.widget.TipDialog;
import com.ixriza.sdk.user.facebook.FacebookDispatcher;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Listens to view clicks, the switch button's global layout pass, account changes from
 * AccountManager and Facebook status changes from FacebookDispatcher, and also subscribes to
 * EventBus for security-code events.
 */
public class UserCenterActivity extends BaseUserActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, AccountManager.OnAccountInfoChangedListener, FacebookDispatcher.OnFacebookStatusChangeListener {

    /**
     * Key for the view tag that holds a row's binding state; a keyed tag keeps it apart from the
     * plain tag, which already holds the platform string set by tagContainers.
     */
    private static final int STATUS_TAG_KEY = R.id.omt_uc_status;
    /**
     * Binding states written by bindAccountItem: no name means unbound, a name on a platform that
     * SDKConfigManager does not support means unsupported, and a name on a supported platform
     * means bound.
     */
    private static final int STATE_UNBOUND = 1;
    private static final int STATE_UNSUPPORTED = 2;
    private static final int STATE_BOUND = 3;

    private View guestView;
    private View bottomOperationView;
    private View faqView;
    private View instagramContainer;
    private View facebookContainer;
    private View googlePlayContainer;
    private View wechatContainer;
    private View qqContainer;
    private View huaweiContainer;
    private View emailContainer;
    private View instagramDividerLine;
    private View facebookDividerLine;
    private View googlePlayDividerLine;
    private View wechatDividerLine;
    private View qqDividerLine;
    private View huaweiDividerLine;
    private View emailDividerLine;
    private View securityPwdView;
    private Button switchButton;
    private Button startNewGameButton;
    private View normalView;
    private TextView bindTextView;
    private TextView emailText;
    private TextView verifyEmailText;
    private TextView changePwdText;
    private TextView facebookStatusText;
    private TextView googlePlusStatusText;
    private TextView instagramStatusText;
    private TextView logoutFbText;
    private TextView wechatStatusText;
    private TextView qqStatusText;
    private TextView huaweiStatusText;
    private TextView changeSecurityPwdText;
    private View securityPwdContainer;
    private SwitchCompat securityPwdSwitch;
    /**
     * View id of the email action waiting for security-code verification, or -1 once handled;
     * onVerifySecurityPwdSuccess matches it against the two email action ids.
     */
    private int pendingVerifyAction;

    /**
     * Lets onGlobalLayout equalize the button widths only once, since changing a width itself
     * triggers another layout pass.
     */
    private boolean layoutDone = false;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        setTitle(getString(R.string.sdk_account_view_title));
        // Registers for account and Facebook changes before the first render so any later update
        // redraws the screen; onDestroy removes these registrations and the EventBus one.
        AccountManager.getInstance().registerAccountInfoChangedListener(this);
        FacebookDispatcher.getInstance().addOnFacebookStatusChangeListener(this);
        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // setupHeader must run before registerListeners, which attaches listeners to the buttons
        // that setupHeader looks up.
        setupHeader();
        registerListeners();
    }

    /**
     * Redraws the security-code row on the main thread whenever its switch state is changed
     * elsewhere, such as by the set or close dialogs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSecurityPwdSwitchStatusChanged(SecurityPwdSwitchStatusChangedEvent event) {
        refreshSecurityPwdUi();
    }

    /**
     * Gives each platform row and its divider a plain string tag. bindAccountItem passes the
     * container's tag string to SDKConfigManager.isSupported, so this must run before any
     * bindAccountItem call, or getTag() returns null.
     */
    private void tagContainers() {
        instagramContainer.setTag("instagram");
        facebookContainer.setTag("facebook");
        googlePlayContainer.setTag("google");
        wechatContainer.setTag("wechat");
        qqContainer.setTag("qq");
        huaweiContainer.setTag("huawei");
        emailContainer.setTag("email");
        instagramDividerLine.setTag("instagram");
        facebookDividerLine.setTag("facebook");
        googlePlayDividerLine.setTag("google");
        wechatDividerLine.setTag("wechat");
        qqDividerLine.setTag("qq");
        huaweiDividerLine.setTag("huawei");
        emailDividerLine.setTag("email");
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.ixriza_user_main;
    }

    /**
     * Looks up the two bottom buttons, shows a build label only outside the release HTTP
     * environment, and then renders the current account.
     */
    public void setupHeader() {
        switchButton = findViewById(R.id.switch_bt);
        startNewGameButton = findViewById(R.id.start_newgame_bt);

        if (!IxriZaCore.isHttpEnvironmentReleaseMode()) {
            TextView versionTextView = findViewById(R.id.version_tv);
            versionTextView.setVisibility(View.VISIBLE);
            // The label reads "Build v", then the SDK version, a dot and the publish date.
            versionTextView.setText("Build v" + IxriZaCore.getSdkVersion() + "." + IxriZaCore.getSdkPublishDate());
        } else {
            TextView versionTextView = findViewById(R.id.version_tv);
            versionTextView.setVisibility(View.GONE);
        }

        AccountInfo accountInfo = AccountManager.getInstance().getLoginedAccount();
        updateAccountInfo(accountInfo);
    }

    /**
     * A ViewStub can be inflated only once, so the inflated guest view is kept and later calls
     * just make it visible again.
     */
    private void showGuestView() {
        if (guestView == null) {
            ViewStub viewStub = findViewById(R.id.guest_vs);
            guestView = viewStub.inflate();
        } else {
            guestView.setVisibility(View.VISIBLE);
        }

        if (normalView != null) {
            normalView.setVisibility(View.GONE);
        }
        // In landscape the security-code and bottom-operation views sit outside the normal view,
        // so they have to be hidden separately.
        if (isLandscape()) {
            if (securityPwdView != null) {
                securityPwdView.setVisibility(View.GONE);
            }
            if (bottomOperationView != null) {
                bottomOperationView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The first call inflates the normal view, looks up every row and wires the click listeners;
     * later calls only toggle visibility.
     */
    private void showNormalView() {
        if (normalView == null) {
            ViewStub viewStub = findViewById(R.id.normal_vs);
            normalView = viewStub.inflate();
            // The landscape-only stubs are inflated only when the first inflation happens in
            // landscape; otherwise these fields stay null and the null checks further down skip
            // them.
            if (isLandscape()) {
                if (securityPwdView == null) {
                    securityPwdView = ((ViewStub) findViewById(R.id.security_pwd_vs)).inflate();
                }
                if (bottomOperationView == null) {
                    bottomOperationView = ((ViewStub) findViewById(R.id.bottom_operation)).inflate();
                }
            }
            //-- 初始化正常视图的内容
            googlePlusStatusText = findViewById(R.id.normal_googleplus_status_tv);
            wechatStatusText = findViewById(R.id.normal_wechat_status_tv);
            qqStatusText = findViewById(R.id.normal_qq_status_tv);
            huaweiStatusText = findViewById(R.id.normal_huawei_status_tv);
            emailText = findViewById(R.id.normal_email_tv);
            verifyEmailText = findViewById(R.id.normal_verify_email_tv);
            changePwdText = findViewById(R.id.normal_change_pwd_tv);
            instagramContainer = findViewById(R.id.instagram_container);
            facebookContainer = findViewById(R.id.facebook_container);
            googlePlayContainer = findViewById(R.id.googleplay_container);
            wechatContainer = findViewById(R.id.wechat_container);
            qqContainer = findViewById(R.id.qq_container);
            huaweiContainer = findViewById(R.id.huawei_container);
            emailContainer = findViewById(R.id.email_container);
            instagramDividerLine = findViewById(R.id.instagram_divider_line);
            facebookDividerLine = findViewById(R.id.facebook_divider_line);
            googlePlayDividerLine = findViewById(R.id.googleplay_divider_line);
            wechatDividerLine = findViewById(R.id.wechat_divider_line);
            qqDividerLine = findViewById(R.id.qq_divider_line);
            huaweiDividerLine = findViewById(R.id.huawei_divider_line);
            emailDividerLine = findViewById(R.id.email_divider_line);
            instagramStatusText = findViewById(R.id.normal_instagram_status_tv);
            // The underline marks these labels as links; setFlags replaces all paint flags, so
            // anti-aliasing has to be set again alongside the underline.
            changePwdText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            verifyEmailText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            facebookStatusText = findViewById(R.id.normal_facebook_status_tv);
            logoutFbText = findViewById(R.id.logout_fb_tv);
            logoutFbText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            changePwdText.setOnClickListener(this);
            verifyEmailText.setOnClickListener(this);

            //-- 安全码
            securityPwdContainer = findViewById(R.id.security_pwd_container);
            findViewById(R.id.security_pwd_label_tv).setOnClickListener(this);
            securityPwdSwitch = findViewById(R.id.security_pwd_switch_btn);
            securityPwdSwitch.setOnClickListener(this);
            changeSecurityPwdText = findViewById(R.id.change_security_pwd_tv);
            changeSecurityPwdText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            changeSecurityPwdText.setOnClickListener(this);
        } else {
            normalView.setVisibility(View.VISIBLE);
            // On later calls, landscape shows the extra views again and portrait hides them.
            if (isLandscape()) {
                if (securityPwdView != null) {
                    securityPwdView.setVisibility(View.VISIBLE);
                }
                if (bottomOperationView != null) {
                    bottomOperationView.setVisibility(View.VISIBLE);
                }
            } else {
                if (securityPwdView != null) {
                    securityPwdView.setVisibility(View.GONE);
                }
                if (bottomOperationView != null) {
                    bottomOperationView.setVisibility(View.GONE);
                }
            }
        }
        // Runs on both paths so the security-code switch reflects SecurityPwdManager each time the
        // normal view is shown.
        refreshSecurityPwdUi();

        if (guestView != null) {
            guestView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the security-code row only when the feature is enabled; the change-code link appears
     * only while the switch is on.
     */
    private void refreshSecurityPwdUi() {
        if (SecurityPwdManager.getInstance().isSecurityPwdEnable()) {
            securityPwdContainer.setVisibility(View.VISIBLE);
            boolean isSecurityPwdOpen = SecurityPwdManager.getInstance().isSecurityPwdSwitchChecked();
            securityPwdSwitch.setChecked(isSecurityPwdOpen);
            if (isSecurityPwdOpen) {
                changeSecurityPwdText.setVisibility(View.VISIBLE);
            } else {
                changeSecurityPwdText.setVisibility(View.GONE);
            }
        } else {
            securityPwdContainer.setVisibility(View.GONE);
        }
    }

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * A null or guest account gets the guest layout; any other account gets the normal layout with
     * each platform row filled in.
     */
    public void updateAccountInfo(AccountInfo accountInfo) {
        if (accountInfo == null || accountInfo.isGuest()) {
            showGuestView();
            bindTextView = guestView.findViewById(R.id.tv_bind);
        } else {
            showNormalView();
            // The views must exist before they are tagged, and the tags must exist before
            // bindAccountItem reads them, hence this order.
            tagContainers();
            String facebook = accountInfo.getFacebookName();
            // getName fills the email row, while getEmail only decides whether the verify link
            // appears.
            String email = accountInfo.getName();
            String emailAccount = accountInfo.getEmail();
            String google = accountInfo.getGoogleName();
            String instagram = accountInfo.getInstagramName();
            String wechat = accountInfo.getWechatName();
            String qq = accountInfo.getQqName();
            String huawei = accountInfo.getHuaWeiName();

            bindAccountItem(facebookContainer, facebookDividerLine, facebookStatusText, facebook);
            bindAccountItem(instagramContainer, instagramDividerLine, instagramStatusText, instagram);
            bindAccountItem(googlePlayContainer, googlePlayDividerLine, googlePlusStatusText, google);
            bindAccountItem(wechatContainer, wechatDividerLine, wechatStatusText, wechat);
            bindAccountItem(qqContainer, qqDividerLine, qqStatusText, qq);
            bindAccountItem(huaweiContainer, huaweiDividerLine, huaweiStatusText, huawei);
            bindAccountItem(emailContainer, emailDividerLine, emailText, email);
            // Both calls read the state tags that bindAccountItem has just written.
            updateEmailActions(emailAccount,email);
            updateFacebookStatus(facebook);
            // bindTextView is looked up again on every render because the guest and normal layouts
            // each carry their own bind text.
            bindTextView = normalView.findViewById(R.id.tv_bind);
        }
        if (bindTextView == null) {
            //-- 如果不是游客模式并且在横屏模式则前面获取到的bindTextView可能为null
            bindTextView = findViewById(R.id.tv_bind);
        }
        bindTextView.setOnClickListener(this);


        // The FAQ listener is set again on every update and always opens the same fixed FAQ entry.
        faqView = findViewById(R.id.iv_faq);
        faqView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneMTFAQ.showSingleFAQ(UserCenterActivity.this, "101011");
            }
        });
    }

    /**
     * Example: the email row is bound because getName is non-empty; if getEmail is empty, both the
     * change-password and verify links show, otherwise only change-password shows. Unbound or
     * unsupported rows hide both links.
     */
    private void updateEmailActions(String emailAccount, String name) {
        // Unboxes the Integer tag that bindAccountItem set on the email row just before this call.
        int status = (int) emailContainer.getTag(STATUS_TAG_KEY);
        switch (status) {
            case STATE_BOUND:
                changePwdText.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(emailAccount) && !TextUtils.isEmpty(name)) {
                    verifyEmailText.setVisibility(View.VISIBLE);
                } else {
                    verifyEmailText.setVisibility(View.GONE);
                }
                break;
            case STATE_UNSUPPORTED:
            case STATE_UNBOUND:
                changePwdText.setVisibility(View.GONE);
                verifyEmailText.setVisibility(View.GONE);
                break;
        }
    }

    //-- 设置视图的显示
    private void bindAccountItem(View container, View dividerLine, TextView accountText, String name) {
        // For an empty or null name the row and its divider are hidden and marked unbound, and the
        // text is reset so a row shown again later does not keep a stale name.
        if (TextUtils.isEmpty(name)) {
            container.setTag(STATUS_TAG_KEY, STATE_UNBOUND);
            container.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
            accountText.setText(getString(R.string.sdk_status_unbound_info));
            accountText.setTextColor(getResources().getColor(R.color.omt_sdk_entry_user_info_item_content));
        } else {
            container.setVisibility(View.VISIBLE);
            dividerLine.setVisibility(View.VISIBLE);
            accountText.setText(name);

            // Support is looked up by the platform string from tagContainers; a bound name on an
            // unsupported platform is still shown, but in the disabled color.
            if (SDKConfigManager.isSupported(container.getTag().toString())) {
                container.setTag(STATUS_TAG_KEY, STATE_BOUND);
                accountText.setTextColor(getResources().getColor(R.color.omt_sdk_entry_user_info_item_content));
            } else {
                container.setTag(STATUS_TAG_KEY, STATE_UNSUPPORTED);
                accountText.setTextColor(getResources().getColor(R.color.omt_sdk_entry_user_info_item_content_unable));
            }
        }
    }

    /**
     * The global layout listener lets onGlobalLayout compare the button widths once they have been
     * measured.
     */
    public void registerListeners() {
        switchButton.setOnClickListener(this);
        startNewGameButton.setOnClickListener(this);
        ViewTreeObserver obs = switchButton.getViewTreeObserver();
        obs.addOnGlobalLayoutListener(this);
    }

    /**
     * Dispatches on the view id; startSelectAccountType receives 1 from the switch button, 2 from
     * the new-game button and 3 from the bind text.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.switch_bt) {
            AccountInfo loginedInfo = AccountManager.getInstance().getLoginedAccount();
            // 如果没有绑定eamil，FB等账号，则提示下
            if (loginedInfo == null || loginedInfo.isGuest()) {
                new TipDialog.Builder(UserCenterActivity.this).setTitle(R.string.sdk_warning_title).setMessage(R.string.sdk_switch_account_for_no_data_tooltip).setPositiveButton(
                        R.string.sdk_confirm_button, new TipDialog.OnPositiveButtonClickListener() {
                            @Override
                            public void onClick(View view) {
                                ActivityLauncher.startSelectAccountType(UserCenterActivity.this, 1);
                            }
                        }).setNegativeButton(R.string.sdk_cancel_button, null)
                        .show();
            } else {
                ActivityLauncher.startSelectAccountType(UserCenterActivity.this, 1);
            }
        } else if (viewId == R.id.start_newgame_bt) {
            AccountInfo loginedInfo = AccountManager.getInstance().getLoginedAccount();
            if (loginedInfo == null || loginedInfo.isGuest()) {
                new TipDialog.Builder(UserCenterActivity.this).setTitle(R.string.sdk_warning_title).setMessage(R.string.sdk_start_a_new_game_for_no_data_tooltip).setPositiveButton(
                        R.string.sdk_confirm_button, new TipDialog.OnPositiveButtonClickListener() {
                            @Override
                            public void onClick(View view) {
                                ActivityLauncher.startSelectAccountType(UserCenterActivity.this, 2);
                            }
                        }).setNegativeButton(R.string.sdk_cancel_button, null)
                        .show();
            } else {
                ActivityLauncher.startSelectAccountType(UserCenterActivity.this, 2);
            }
        } else if (viewId == R.id.normal_change_pwd_tv) {
            // When the user has a security code, the action is remembered and the verify dialog
            // shown, and onVerifySecurityPwdSuccess then opens the email dialog; otherwise the
            // email dialog opens at once.
            if (SecurityPwdManager.getInstance().isUserEnableSecurityPwd()) {
                pendingVerifyAction = R.id.normal_change_pwd_tv;
                SecurityPwdManager.getInstance().showVerifySecurityPwdDialog(this);
            } else {
                EmailBridge.showModifyEmailPwdDialog2(UserCenterActivity.this);
            }
        } else if (viewId == R.id.normal_verify_email_tv) {
            if (SecurityPwdManager.getInstance().isUserEnableSecurityPwd()) {
                pendingVerifyAction = R.id.normal_verify_email_tv;
                SecurityPwdManager.getInstance().showVerifySecurityPwdDialog(this);
            } else {
                EmailBridge.showVerifyEmailDialog2(UserCenterActivity.this);
            }
        } else if (viewId == R.id.tv_bind) {
            // Binding opens the selector without a warning, even for guests.
            ActivityLauncher.startSelectAccountType(this, 3);
        } else if (viewId == R.id.logout_fb_tv) {
            // Disconnecting Facebook needs confirmation; only the positive button calls logout2.
            new TipDialog.Builder(this).setMessage(R.string.sdk_disconnect_facebook_tooltip).setPositiveButton(
                    R.string.sdk_confirm_button, new TipDialog.OnPositiveButtonClickListener() {
                        @Override
                        public void onClick(View view) {
                            FacebookBridge.logout2();
                        }
                    }).setNegativeButton(R.string.sdk_cancel_button, null)
                    .show();
        } else if (viewId == R.id.security_pwd_switch_btn) {
            toggleSecurityPwd();
        } else if (viewId == R.id.security_pwd_label_tv) {
            // Explains the security code in a dialog that has a confirm button only.
            new TipDialog.Builder(this).setMessage(R.string.sdk_security_pwd_hint).setPositiveButton(R.string.sdk_confirm_button, null).show();
        } else if (viewId == R.id.change_security_pwd_tv) {
            SecurityPwdManager.getInstance().showModifySecurityPwdDialog(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVerifySecurityPwdSuccess(VerifySecurityPwdSuccessEvent event) {
        if (pendingVerifyAction == R.id.normal_verify_email_tv) {
            EmailBridge.showVerifyEmailDialog2(UserCenterActivity.this);
        } else if (pendingVerifyAction == R.id.normal_change_pwd_tv) {
            EmailBridge.showModifyEmailPwdDialog2(UserCenterActivity.this);
        }
        // Reset so that a later verification started from somewhere else does not replay this
        // action.
        pendingVerifyAction = -1;
    }

    /**
     * A SwitchCompat has already toggled itself before its click listener runs, so flipping it
     * back restores the state from before the tap; the dialog, not the tap, decides the final
     * state.
     */
    private void toggleSecurityPwd() {
        boolean isOn = securityPwdSwitch.isChecked();
        securityPwdSwitch.setChecked(!isOn);

        // Checked here means the code was on before the tap, so the user is asking to close it;
        // unchecked means the user is asking to open it.
        if (securityPwdSwitch.isChecked()) {
            UserEventReportManager.getInstance().logSecurityCodeClick("account", "close");
            SecurityPwdManager.getInstance().showCloseSecurityPwdDialog(this);
        } else {
            UserEventReportManager.getInstance().logSecurityCodeClick("account", "open");
            SecurityPwdManager.getInstance().showSetSecurityPwdDialog(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the registrations made in onCreateActivity.
        AccountManager.getInstance().unregisterAccountInfoChangedListener(this);
        FacebookDispatcher.getInstance().removeOnFacebookStatusChangeListener(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onAccountInfoChanged(AccountInfo accountInfo) {
        updateAccountInfo(accountInfo);
    }

    @Override
    public void onGlobalLayout() {
        if (!layoutDone && switchButton != null && startNewGameButton != null) {
            // Set before the widths are read, so the comparison happens only once even when the
            // widths turn out equal.
            layoutDone = true;
            int switchButtonWidth = switchButton.getWidth();
            int startNewGameButtonWidth = startNewGameButton.getWidth();
            if (switchButtonWidth == startNewGameButtonWidth) {
                return;
            }

            if (switchButtonWidth > startNewGameButtonWidth) {
                setViewWidth(startNewGameButton, switchButtonWidth);
            } else {
                setViewWidth(switchButton, startNewGameButtonWidth);
            }
        }
    }

    /**
     * Forces a fixed width and requests a new layout; returns false for a null view or when any
     * exception occurs, which is logged with the requested width.
     */
    private boolean setViewWidth(View view, int width) {
        if (view == null) {
            return false;
        }
        try {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = width;
            view.requestLayout();
            return true;
        } catch (Exception e) {
            Map<String, String> map = new HashMap<>();
            map.put("width", String.valueOf(width));
            IxriZaLogger.logError(e, map);
            return false;
        }
    }

    @Override
    public void onStatusChanged() {
        AccountInfo loginedInfo = AccountManager.getInstance().getLoginedAccount();
        if (loginedInfo == null) {
            return;
        }
        if (loginedInfo.isGuest()) {
            return;
        }
        updateFacebookStatus(loginedInfo.getFacebookName());
    }

    /**
     * Does nothing until the normal view has been inflated. Unbound shows the unbound label.
     * Unsupported shows the name in the logout color. Bound shows the name with a logout link
     * while Facebook reports a login; otherwise it shows the name with a logged-out note on a
     * second line.
     */
    private void updateFacebookStatus(String name) {
        if (logoutFbText == null) {
            return;
        }
        int status = (int) facebookContainer.getTag(STATUS_TAG_KEY);
        switch (status) {
            case STATE_UNBOUND:
                logoutFbText.setVisibility(View.GONE);
                facebookStatusText.setText(getString(R.string.sdk_status_unbound_info));
                facebookStatusText.setTextColor(getResources().getColor(R.color.omt_sdk_uc_unbond));
                break;
            case STATE_UNSUPPORTED:
                logoutFbText.setVisibility(View.GONE);
                facebookStatusText.setText(TextUtils.isEmpty(name) ? getString(R.string.sdk_status_unbound_info) : name);
                facebookStatusText.setTextColor(getResources().getColor(R.color.omt_sdk_entry_facebook_logout));
                break;
            case STATE_BOUND:
                if (FacebookBridge.isLogin2()) {
                    logoutFbText.setVisibility(View.VISIBLE);
                    // The logout link gets its listener here rather than in showNormalView, so it
                    // becomes clickable only after a render that found the row bound and logged
                    // in.
                    logoutFbText.setOnClickListener(this);
                    facebookStatusText.setText(name);
                    facebookStatusText.setTextColor(getResources().getColor(R.color.omt_sdk_uc_logined));
                } else {
                    logoutFbText.setVisibility(View.GONE);
                    facebookStatusText.setText(name + "\n" + getString(R.string.sdk_logout_info));
                    facebookStatusText.setTextColor(getResources().getColor(R.color.omt_sdk_entry_facebook_logout));
                }
                break;
        }
    }
}
