/*
 * Static account interface for the game that forwards each call to the user-module singletons, the
 * activity launcher or the Google bridge. Status queries read the currently logged-in AccountInfo
 * and return false when no one is logged in. The window methods return at once on a null activity.
 * Without a logged-in account they show a short failure toast instead of opening a screen. The
 * bind, switch and new-game windows all use one selection screen and differ only in the integer
 * mode passed to it.
 */
package com.ixriza.sdk.entry;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.entry.activity.ActivityLauncher;
import com.ixriza.sdk.entry.bridge.GoogleBridge;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.LoginManager;
import com.ixriza.sdk.user.base.OnUserCallbackListener;
import com.ixriza.sdk.user.base.UserCallbackManager;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.model.IxriZaUserInfo;
import com.ixriza.sdk.user.google.OnGoogleBindListener;
import com.ixriza.sdk.user.google.OnGoogleLoginListener;

/**
 * 账号相关接口
 */
public class IxriZaAccount {

    /**
     * 登录平台类型
     */
    public enum IxriZaUserPlatform {
        /**
         * 邮箱账号
         */
        EMAIL,
        /**
         * Google登录平台
         */
        GOOGLE,
        /**
         * Facebook登录平台
         */
        FACEBOOK,
        /**
         * Instagram登录平台
         */
        INSTAGRAM,
        /**
         * 微信登录平台
         */
        WECHAT,
        /**
         * QQ登录平台
         */
        QQ,
    }

    /**
     * 设置账号回调监听实例
     */
    public static void setOnUserCallbackListener(OnUserCallbackListener listener) {
        UserCallbackManager.getInstance().setOnUserCallbackListener(listener);
    }

    /**
     * 显示登录窗口
     */
    public static void login(Activity activity) {
        if (activity == null) {
            return;
        }
        // A null activity returns silently, so neither login nor any user callback happens.
        LoginManager.getInstance().login(activity);
    }

    /**
     * 直接登录第三方平台
     * @param activity 当前的activity
     * @param channelName 登录渠道名称
     * @param email 邮箱账号
     */
    public static void loginWithChannel(Activity activity, String channelName, String email) {
        // Unlike login, there is no null check here, so activity, channelName and email reach the
        // login manager unchanged.
        LoginManager.getInstance().loginWithChannel(activity, channelName, email);
    }

    /**
     * 获取用户信息
     *
     * @return 登录用户信息
     */
    public static IxriZaUserInfo getUserInfo() {
        return AccountManager.getInstance().getIxriZaUserInfo();
    }

    /**
     * 判断当前账号是否绑定
     */
    public static boolean isAccountBound() {
        // Bound means the logged-in account reports itself as a normal user. With no login the
        // answer is false.
        AccountInfo account = AccountManager.getInstance().getLoginedAccount();
        if (account != null) {
            return account.isNormalUser();
        } else {
            return false;
        }
    }

    /**
     * 判断当前用户指定绑定平台的绑定状态
     *
     * @return true:绑定 false:未绑定
     */
    public static boolean getUserBindStatus(IxriZaUserPlatform platform) {
        if (platform == null) {
            return false;
        }
        AccountInfo account = AccountManager.getInstance().getLoginedAccount();
        if (account == null) {
            return false;
        }
        // A platform counts as bound when the account's stored name for it is non-empty. For
        // example, EMAIL checks getName, so a name of null or "" gives false. All six constants
        // have a branch, so the final else only applies to a constant added later.
        if (platform == IxriZaUserPlatform.EMAIL) {
            return !TextUtils.isEmpty(account.getName());
        } else if (platform == IxriZaUserPlatform.FACEBOOK) {
            return !TextUtils.isEmpty(account.getFacebookName());
        } else if (platform == IxriZaUserPlatform.GOOGLE) {
            return !TextUtils.isEmpty(account.getGoogleName());
        } else if (platform == IxriZaUserPlatform.INSTAGRAM) {
            return !TextUtils.isEmpty(account.getInstagramName());
        } else if (platform == IxriZaUserPlatform.QQ) {
            return !TextUtils.isEmpty(account.getQqName());
        } else if (platform == IxriZaUserPlatform.WECHAT) {
            return !TextUtils.isEmpty(account.getWechatName());
        } else {
            return false;
        }
    }

    /**
     * 显示用户中心窗口
     */
    public static void showUserCenter(Activity activity) {
        if (activity == null) {
            return;
        }
        // The user center opens only for a logged-in account; otherwise a toast is shown and
        // nothing opens.
        if (AccountManager.getInstance().getLoginedAccount() != null) {
            ActivityLauncher.startUserCenter(activity);
        } else {
            ToastUtil.showToastShort(activity, R.string.sdk_failed_to_retrieve_data_tooltip);
        }
    }

    /**
     * 显示绑定账号窗口
     */
    public static void showBindAccountView(Activity activity) {
        if (activity == null) {
            return;
        }
        if (AccountManager.getInstance().getLoginedAccount() != null) {
            // Mode 3 on the shared selection screen. The switch window uses 1 and the new-game
            // window uses 2.
            ActivityLauncher.startSelectAccountType(activity, 3);
        } else {
            ToastUtil.showToastShort(activity, R.string.sdk_failed_to_retrieve_data_tooltip);
        }
    }

    /**
     * 显示账号切换窗口
     */
    public static void showSwitchAccountView(Activity activity) {
        if (activity == null) {
            return;
        }
        if (AccountManager.getInstance().getLoginedAccount() != null) {
            ActivityLauncher.startSelectAccountType(activity, 1);
        } else {
            ToastUtil.showToastShort(activity, R.string.sdk_failed_to_retrieve_data_tooltip);
        }
    }

    /**
     * 显示添加新游戏窗口
     */
    public static void showStartNewGameView(Activity activity) {
        if (activity == null) {
            return;
        }
        if (AccountManager.getInstance().getLoginedAccount() != null) {
            ActivityLauncher.startSelectAccountType(activity, 2);
        } else {
            ToastUtil.showToastShort(activity, R.string.sdk_failed_to_retrieve_data_tooltip);
        }
    }

    /**
     * 设置google登录监听实例
     */
    public static void setOnGoogleLoginListener(OnGoogleLoginListener listener) {
        // Both listener setters only hand the listener to the bridge; nothing is stored in this
        // class.
        GoogleBridge.setOnGoogleLoginListener2(listener);
    }

    /**
     * 设置google绑定监听实例
     */
    public static void setOnGoogleBindListener(OnGoogleBindListener listener) {
        GoogleBridge.setOnGoogleBindListener2(listener);
    }

    /**
     * 游戏在onActivityResult中调用SDK的该方法做分发
     */
    public static void onGoogleLoginResult(int requestCode, int resultCode, Intent data) {
        // Must be called from the host activity's onActivityResult so the bridge gets the result.
        // All three values are passed on unchanged.
        GoogleBridge.forwardActivityResult(requestCode, resultCode, data);
    }

    /**
     * 解锁某个成绩单
     */
    public static void unlockGoogleAchievement(String achievementId) {
        GoogleBridge.unlockAchievement2(achievementId);
    }

    /**
     * 增加某个成绩单
     */
    public static void incrementGoogleAchievement(String achievementId, int stepNum) {
        GoogleBridge.incrementAchievement2(achievementId, stepNum);
    }

    /**
     * 成绩单是否可以被解锁或更新
     */
    public static boolean isGoogleAchievementUnlockable() {
        // Achievements count as unlockable exactly when the bridge reports the current session as
        // a Google login.
        return GoogleBridge.isLoginByGoogle2();
    }

    /**
     * 显示google成绩单信息
     */
    public static void viewGoogleAchievementInfo() {
        GoogleBridge.displayAchievement2();
    }

    /**
     * 显示google的视频保存界面
     */
    public static void showGoogleVideoOverlay() {
        GoogleBridge.showVideoOverlay2();
    }
}
