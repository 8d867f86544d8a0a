/*
 * Shows a dialog-style login chooser for the same six providers, each button starting a login
 * through its bridge while a progress dialog is shown. onCreateActivity reads the skip_from_login
 * extra, binds views, routes clicks through a ViewUtil.ClickProxy, shows provider names saved from
 * an earlier login, registers for account changes, and finally tags the buttons and applies the
 * visibility toggle. Any non-null account change finishes the screen. Back only leaves the screen
 * when it was opened from the login flow, and in that case it reopens the email login dialog on
 * the game activity.
 */
package com.ixriza.sdk.entry.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.widget.dialog.SimpleProgressDialogHelper;
import com.ixriza.sdk.entry.IxriZaAccount;
import com.ixriza.sdk.entry.R;
import com.ixriza.sdk.entry.bridge.EmailBridge;
import com.ixriza.sdk.entry.bridge.FacebookBridge;
import com.ixriza.sdk.entry.bridge.GoogleBridge;
import com.ixriza.sdk.entry.bridge.HuaWeiBridge;
import com.ixriza.sdk.entry.bridge.QQBridge;
import com.ixriza.sdk.entry.bridge.WechatBridge;
import com.ixriza.sdk.entry.util.ViewUtil;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.model.AccountInfo;

/**
 * 第三方登录窗口
 */

public class ThirdPartyLoginActivity extends BaseUserActivity implements View.OnClickListener, AccountManager.OnAccountInfoChangedListener{
    private LinearLayout huaweiBtn;                  //华为
    private LinearLayout facebookBtn;                //fb
    private LinearLayout emailBtn;			         //邮箱
    private LinearLayout googleBtn;					 //google
    private TextView huaweiNameTv;
    private TextView facebookNameTv;
    private TextView googleNameTv;

    private LinearLayout wechatBtn;                 //wechat
    private LinearLayout qqBtn;                     //QQ
    private TextView wechatNameTv;
    private TextView qqNameTv;

    private boolean skipFromLogin;					 //从登录流程跳转而来时，返回需重新唤起邮箱登录框

    /**
     * Each click builds a new anonymous callback, but all of them show and dismiss this one
     * helper.
     */
    private SimpleProgressDialogHelper progressDialogHelper = new SimpleProgressDialogHelper();
    private View.OnClickListener clickProxy = new ViewUtil.ClickProxy(this);

    @Override
    protected boolean needShowHeader() {
        return false;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        // Steps run in a fixed order: the extra is read and views are bound before listeners and
        // saved names use them, and tags are set before the visibility toggle.
        setActivityDialogPadding();
        readIntentExtras();
        bindViews();
        setClickListeners();
        showSavedAccountNames();
        // Registered after the saved names are shown and unregistered in onDestroy. From this
        // point a change to a non-null account closes the screen.
        AccountManager.getInstance().registerAccountInfoChangedListener(this);
        applyViewTags();
    }

    private void applyViewTags(){
        huaweiBtn.setTag("huawei");
        wechatBtn.setTag("wechat");
        qqBtn.setTag("qq");
        facebookBtn.setTag("facebook");
        googleBtn.setTag("google");
        emailBtn.setTag("email");

        ViewUtil.toggleViewsVisibilityByUcLoginType(huaweiBtn, facebookBtn, googleBtn, emailBtn, wechatBtn, qqBtn);
    }

    private void readIntentExtras() {
        skipFromLogin = getIntent().getBooleanExtra("skip_from_login", false);
    }

    private void bindViews() {
        huaweiBtn = (LinearLayout) findViewById(R.id.huawei_login_bt);
        facebookBtn = (LinearLayout) findViewById(R.id.facebook_login_bt);
        emailBtn = (LinearLayout) findViewById(R.id.email_login_bt);
        googleBtn = (LinearLayout) findViewById(R.id.google_login_bt);
        huaweiNameTv = (TextView) findViewById(R.id.hwname_tv);
        facebookNameTv = (TextView) findViewById(R.id.fbname_tv);
        googleNameTv = (TextView) findViewById(R.id.ggname_tv);
        wechatBtn = (LinearLayout) findViewById(R.id.wechat_login_bt);
        qqBtn = (LinearLayout) findViewById(R.id.qq_login_bt);
        wechatNameTv = (TextView) findViewById(R.id.wechat_name_tv);
        qqNameTv = (TextView) findViewById(R.id.qq_name_tv);

        final TextView title = (TextView) findViewById(R.id.ivTitle);
        title.setText("\u30fb" + this.getString(R.string.sdk_login_view_title) + "\u30fb");

        // Only Facebook, email and Google are forced visible here. The Huawei, WeChat and QQ
        // buttons are left to the layout and the later visibility toggle.
        facebookBtn.setVisibility(View.VISIBLE);
        emailBtn.setVisibility(View.VISIBLE);
        googleBtn.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.ixriza_user_login_third_party;
    }

    private void setClickListeners() {
        //给view设置点击
        huaweiBtn.setOnClickListener(clickProxy);
        facebookBtn.setOnClickListener(clickProxy);
        emailBtn.setOnClickListener(clickProxy);
        googleBtn.setOnClickListener(clickProxy);
        wechatBtn.setOnClickListener(clickProxy);
        qqBtn.setOnClickListener(clickProxy);
    }

    private void showSavedAccountNames(){
        //展示上一个登录的账号名
        final AccountInfo accountInfo = AccountManager.getInstance().getAccountFromSp();
        // Each non-empty name is shown; an empty or null name hides its row with GONE.
        if (accountInfo != null){
            String fbName = accountInfo.getFacebookName();
            String ggName = accountInfo.getGoogleName();
            String wechatName = accountInfo.getWechatName();
            String qqName = accountInfo.getQqName();

            if (!TextUtils.isEmpty(fbName)){
                facebookNameTv.setText(fbName);
                facebookNameTv.setVisibility(View.VISIBLE);
            } else {
                facebookNameTv.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(ggName)){
                googleNameTv.setText(ggName);
                googleNameTv.setVisibility(View.VISIBLE);
            } else {
                googleNameTv.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(wechatName)){
                wechatNameTv.setText(wechatName);
                wechatNameTv.setVisibility(View.VISIBLE);
            } else {
                wechatNameTv.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(qqName)){
                qqNameTv.setText(qqName);
                qqNameTv.setVisibility(View.VISIBLE);
            } else {
                qqNameTv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Facebook, Google, WeChat and QQ each start a login with a fresh callback that drives the
        // progress dialog. Email instead opens the email login dialog on
        // IxriZaCore.getGameActivity() with false, with no callback or spinner.
        if (v.getId() == facebookBtn.getId()) {
            // Facebook
            FacebookBridge.loginWithFacebook2(ThirdPartyLoginActivity.this, new UserApiActionCallback(){
                @Override
                public void onComplete() {
                    super.onComplete();
                    progressDialogHelper.dismiss();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    progressDialogHelper.show(ThirdPartyLoginActivity.this);
                }
            });
        } else if (v.getId() == emailBtn.getId()) {
            // Email登录/注册
            EmailBridge.showLoginEmailDialog2(IxriZaCore.getGameActivity(), false);
        } else if (v.getId() == googleBtn.getId()) {
            // Google
            GoogleBridge.loginWithGoogleGames2(ThirdPartyLoginActivity.this, new UserApiActionCallback(){
                @Override
                public void onComplete() {
                    super.onComplete();
                    progressDialogHelper.dismiss();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    progressDialogHelper.show(ThirdPartyLoginActivity.this);
                }
            });
        } else if (v.getId() == wechatBtn.getId()) {
            // wechat
            WechatBridge.loginWithWechat2(ThirdPartyLoginActivity.this, new UserApiActionCallback(){
                @Override
                public void onComplete() {
                    super.onComplete();
                    progressDialogHelper.dismiss();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    progressDialogHelper.show(ThirdPartyLoginActivity.this);
                }
            });
        } else if (v.getId() == qqBtn.getId()) {
            QQBridge.loginWithQQ2(ThirdPartyLoginActivity.this, new UserApiActionCallback(){
                @Override
                public void onComplete() {
                    super.onComplete();
                    progressDialogHelper.dismiss();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    progressDialogHelper.show(ThirdPartyLoginActivity.this);
                }
            });
        } else if (v.getId() == huaweiBtn.getId()) {
            // 华为
            startHuaweiLogin();
        }
    }

    private void startHuaweiLogin(){
        HuaWeiBridge.loginWithHuaWei2(ThirdPartyLoginActivity.this, new UserApiActionCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
                // The null checks guard the dismiss and show calls, though the helper is assigned
                // at declaration.
                if(progressDialogHelper != null) progressDialogHelper.dismiss();
            }

            @Override
            public void onStart() {
                super.onStart();
                if (progressDialogHelper != null) progressDialogHelper.show(ThirdPartyLoginActivity.this);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back does nothing unless the screen came from
        // the login flow. In that case the email login dialog is reopened before this screen
        // finishes.
        if (skipFromLogin){
            EmailBridge.showLoginEmailDialog2(IxriZaCore.getGameActivity(), false);
            finish();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch-down outside the window is consumed, returning true without calling super. Any
        // other event goes to the default handling.
        return event.getAction() == MotionEvent.ACTION_DOWN && isTouchOutsideWindow(this, event)
                || super.onTouchEvent(event);
    }

    private boolean isTouchOutsideWindow(Activity activity,MotionEvent event) {
        // Event coordinates are relative to this window, so negative values or values past the
        // decor size lie outside it. The slop widens the inside area, for example with a width of
        // 600 and a slop of 16, x = 620 counts as outside and x = 610 does not.
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(activity).getScaledWindowTouchSlop();
        final View decor = activity.getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decor.getWidth() + slop))
                || (y > (decor.getHeight() + slop));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook, Google and Huawei all receive the same result. WeChat and QQ are not
        // forwarded.
        FacebookBridge.forwardActivityResult(requestCode, resultCode, data);
        // Google results go through IxriZaAccount here, while the other screen uses GoogleBridge.
        IxriZaAccount.onGoogleLoginResult(requestCode, resultCode, data);
        HuaWeiBridge.forwardActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the listener registration and releases the Google and Facebook bridges. This
        // screen never registers with EventBus, so nothing is unregistered there.
        super.onDestroy();
        AccountManager.getInstance().unregisterAccountInfoChangedListener(this);
        GoogleBridge.release3();
        FacebookBridge.release2();
    }

    @Override
    public void onAccountInfoChanged(AccountInfo accountInfo) {
        // A non-null change, such as after a login completes, closes the chooser. A null change
        // keeps it open.
        if (accountInfo != null){
            finish();
        }
    }
}
