/*
 * Keeps the signed-in account in memory and mirrors it as a JSON string in a shared-preferences
 * file, along with a channel-login record and a login error flag. Reads of session id, name and
 * user id fall back to the stored copy when nothing is held in memory. updateAccount is the main
 * write path: it stamps the account, persists it, clears the error flag and notifies registered
 * listeners, while clear and reset undo it. All access goes through a lazily created singleton.
 */
package com.ixriza.sdk.user.base;

import android.text.TextUtils;

import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.identifier.IxriZaIdentifier;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.model.ChannelInfo;
import com.ixriza.sdk.user.base.model.IxriZaUserInfo;

import java.util.ArrayList;
import java.util.List;

public final class AccountManager {
    public static final String SP_NAME = "SdkAccount";
    public static final String SP_KEY_ACCOUNT_INFO = "AccountInfo";
    public static final String SP_KEY_CHANNEL = "ChanelInfo";
    /**
     * Key of the boolean that LoginManager.login reads to choose between automatic login and the
     * third-party login screen; updateAccount sets it back to false.
     */
    public static String SP_KEY_V3_LOGIN_BUSINESS_ERROR = "V3LoginBusinessError";
    /**
     * Listeners that updateAccount notifies in registration order; the register method keeps out
     * null and duplicates.
     */
    private List<OnAccountInfoChangedListener> accountInfoChangedListenerList;
    /**
     * Current account for this process; null means none is held, and the getters then read the
     * preferences copy instead.
     */
    private AccountInfo loginedAccount;
    private SharedPrefUtil sharedPrefUtil;

    private AccountManager() {
        accountInfoChangedListenerList = new ArrayList<>();
        sharedPrefUtil = new SharedPrefUtil(IxriZaCore.getApplicationContext(), SP_NAME);
    }

    /**
     * Holder idiom: INSTANCE is created on the first call to getInstance, so the constructor,
     * which asks IxriZaCore for the application context, runs only at that point.
     */
    private static final class AccountManagerHolder {
        private static final AccountManager INSTANCE = new AccountManager();
    }

    public static AccountManager getInstance() {
        return AccountManagerHolder.INSTANCE;
    }

    /**
     * Registering the same listener twice has no effect, and null is ignored.
     */
    public void registerAccountInfoChangedListener(OnAccountInfoChangedListener accountInfoChangedListener) {
        if (accountInfoChangedListener != null) {
            if (!accountInfoChangedListenerList.contains(accountInfoChangedListener)) {
                accountInfoChangedListenerList.add(accountInfoChangedListener);
            }
        }
    }

    /**
     * Removing a null or unregistered listener does nothing.
     */
    public void unregisterAccountInfoChangedListener(OnAccountInfoChangedListener accountInfoChangedListener) {
        if (accountInfoChangedListener != null) {
            if (accountInfoChangedListenerList.contains(accountInfoChangedListener)) {
                accountInfoChangedListenerList.remove(accountInfoChangedListener);
            }
        }
    }

    /**
     * Returns the result of clone() rather than the stored reference, or null when no account is
     * held.
     */
    public synchronized AccountInfo getLoginedAccount() {
        return loginedAccount == null ? null : loginedAccount.clone();
    }

    /**
     * Prefers the in-memory account; otherwise it parses the stored JSON, and a missing stored
     * account or an empty session id both yield "". The in-memory branch returns its value without
     * that normalisation.
     */
    public synchronized String getSessionId() {
        String sessionId;
        if (loginedAccount == null) {
            AccountInfo accountFromSp = getAccountFromSp();
            sessionId = accountFromSp != null ? accountFromSp.getSessionId() : "";
            if (TextUtils.isEmpty(sessionId)) {
                sessionId = "";
            }
        } else {
            sessionId = loginedAccount.getSessionId();
        }
        return sessionId;
    }

    /**
     * Same fallback as getSessionId, but it reads the account's name field rather than an email
     * field.
     */
    public synchronized String getEmail() {
        String email;
        if (loginedAccount == null) {
            AccountInfo accountFromSp = getAccountFromSp();
            email = accountFromSp != null ? accountFromSp.getName() : "";
            if (TextUtils.isEmpty(email)) {
                email = "";
            }
        } else {
            email = loginedAccount.getName();
        }
        return email;
    }

    /**
     * Same fallback as getSessionId, applied to the user id.
     */
    public synchronized String getUserId() {
        String userId;
        if (loginedAccount == null) {
            AccountInfo accountFromSp = getAccountFromSp();
            userId = accountFromSp != null ? accountFromSp.getUserId() : "";
            if (TextUtils.isEmpty(userId)) {
                userId = "";
            }
        } else {
            userId = loginedAccount.getUserId();
        }
        return userId;
    }

    /**
     * Parses the JSON under SP_KEY_ACCOUNT_INFO on every call; callers in this class treat a null
     * result as no stored account.
     */
    public synchronized AccountInfo getAccountFromSp() {
        return AccountInfo.parseAccountInfo(sharedPrefUtil.getString(SP_KEY_ACCOUNT_INFO));
    }

    /**
     * Serialises the account and delegates to the synchronized string overload, so the write
     * itself happens under the lock.
     */
    public void saveAccountToSp(AccountInfo accountInfo) {
        saveAccountToSp(AccountInfo.parseAccountInfoToJsonStr(accountInfo));
    }

    public synchronized void saveAccountToSp(String accountInfoJsonStr) {
        sharedPrefUtil.putString(SP_KEY_ACCOUNT_INFO, accountInfoJsonStr);
    }

    /**
     * Package-private: LoginManager uses it to make a stored account current after an offline
     * fallback, without the stamping, persisting or listener calls that updateAccount does.
     */
    synchronized void setLoginedAccount(AccountInfo loginedAccount) {
        this.loginedAccount = loginedAccount;
    }

    /**
     * Reads the field without the lock; an empty IxriZaUserInfo stands for "not logged in".
     */
    public IxriZaUserInfo getIxriZaUserInfo() {
        // Copies the field to a local first, so the null check and the parse see the same
        // reference.
        AccountInfo account = loginedAccount;
        return account == null ? new IxriZaUserInfo() : IxriZaUserInfo.parse(account);
    }

    public interface OnAccountInfoChangedListener {
        void onAccountInfoChanged(AccountInfo accountInfo);
    }

    /**
     * 更新AccountInfo，保存到本地，并回调所有 OnAccountInfoChangedListener
     *
     * @param accountInfo 要更新的accountInfo
     * @return 更新的AccountInfo对象
     */
    public synchronized AccountInfo updateAccount(AccountInfo accountInfo) {
        AccountInfo result;
        // A null argument changes nothing and just returns clone() of the current account, or
        // null.
        if (accountInfo == null) {
            result = loginedAccount == null ? null : loginedAccount.clone();
        } else {
            setLoginedAccount(accountInfo);
            // Stamps the current wall-clock milliseconds and enables auto-login before persisting,
            // so the saved JSON carries both values.
            loginedAccount.setLastLoginTime(System.currentTimeMillis());
            loginedAccount.setCanAutoLogin(true);
            saveAccountToSp(loginedAccount);
            // A successful update clears the error flag, so the next LoginManager.login tries
            // automatic login again.
            saveV3LoginBusinessError(false);
            // Listeners receive the stored reference, not the clone returned to the caller, and
            // they run while this object's lock is held.
            for (OnAccountInfoChangedListener accountInfoChangedListener : accountInfoChangedListenerList) {
                if (accountInfoChangedListener != null) {
                    accountInfoChangedListener.onAccountInfoChanged(loginedAccount);
                }
            }
            result = loginedAccount.clone();
        }
        return result;
    }

    public void clear() {
        // Drops only the in-memory account; the stored JSON stays, so the getters keep returning
        // stored values.
        loginedAccount = null;
    }

    public void reset() {
        clear();
        // Also overwrites the stored account with an empty string, so no earlier JSON remains
        // under that key.
        saveAccountToSp("");
    }

    /**
     * Builds a guest account locally, using the device id as the user id and empty strings for
     * session, email, name and image; this method neither stores it nor makes it current.
     */
    public AccountInfo createGuestAccount() {
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setUserType("01");
        accountInfo.setUserId(IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getDeviceIdSync());
        accountInfo.setSessionId("");
        accountInfo.setEmail("");
        accountInfo.setName("");
        accountInfo.setImage("");
        accountInfo.setLastLoginTime(System.currentTimeMillis());
        accountInfo.setCanAutoLogin(true);
        return accountInfo;
    }

    public void saveV3LoginBusinessError(boolean isError) {
        sharedPrefUtil.putBoolean(SP_KEY_V3_LOGIN_BUSINESS_ERROR, isError);
    }

    public boolean getV3LoginBusinessError() {
        return sharedPrefUtil.getBoolean(SP_KEY_V3_LOGIN_BUSINESS_ERROR);
    }

    /**
     * Records which channel code and channel user map to which account user id; the failure path
     * in loginWithChannel compares this record with the stored account before falling back
     * offline.
     */
    public void saveChannelInfo(String userId, String channelCode, String channelUserId) {
        ChannelInfo channelInfo = new ChannelInfo();
        channelInfo.setUserId(userId);
        channelInfo.setChannelCode(channelCode);
        channelInfo.setChannelUser(channelUserId);
        sharedPrefUtil.putString(SP_KEY_CHANNEL, ChannelInfo.parseChannelInfoToJsonStr(channelInfo));
    }

    public ChannelInfo getChannelInfoFromSp() {
        String channelJsonStr = sharedPrefUtil.getString(SP_KEY_CHANNEL, "");
        return ChannelInfo.parseChannelInfo(channelJsonStr);
    }
}
