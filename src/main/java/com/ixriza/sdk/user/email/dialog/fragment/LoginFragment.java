/*
 * Email login screen with a drop-down of saved accounts. Picking a saved account that has a cached
 * session id and token fills the password box with a fixed placeholder from resources and sets
 * autoLoginFilled, so sending verifies the session instead of a password; typing another address
 * or deleting the placeholder drops that state. Otherwise sending does a normal email and password
 * login. The text watcher, the delete-key listener and the list click share the flags and
 * autoLoginEmail, and the base class calls getContentViewId before initView, so the placeholder is
 * ready when they run.
 */
package com.ixriza.sdk.user.email.dialog.fragment;

import android.graphics.Paint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.util.DecryptUtil;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.LoginManager;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.util.CheckUtil;
import com.ixriza.sdk.user.email.EmailManager;
import com.ixriza.sdk.user.email.R;
import com.ixriza.sdk.user.email.util.EditTextHelper;
import com.ixriza.sdk.user.email.emaillist.UserListInfo;
import com.ixriza.sdk.user.email.emaillist.UserListPopupWindow;
import com.ixriza.sdk.user.email.emaillist.UserListStore;

import java.util.List;

public class LoginFragment extends BaseEmailFragment implements View.OnClickListener {

    private RelativeLayout usernameLayout;
    private EditText emailEdit;
    private EditText pwdEdit;
    private CheckBox pwdCheckBox;
    private ImageButton pullButton;
    private ImageView clearButton;
    private TextView forgotPwdView;
    private TextView registerView;
    private UserListPopupWindow userListPopup;
    /**
     * Loaded once in initView; the popup keeps using this same list.
     */
    private List<UserListInfo> accountList;
    private String defaultPassword;
    /**
     * True while the password box holds the placeholder for a cached session; only then does
     * sending verify the session.
     */
    private boolean autoLoginFilled = false;
    /**
     * Tells the delete-key listener to clear the whole password at once and drop the cached
     * session for the current address.
     */
    private boolean passwordAutofilled = false;
    private String sessionId;
    private String sessionToken;
    /**
     * Address whose cached session was picked from the list; stays null until a list pick with a
     * usable session.
     */
    private String autoLoginEmail = null;


    @Override
    protected int getContentViewId() {
        defaultPassword = DecryptUtil.decrypt(getContext().getString(R.string.default_password));
        return R.layout.ixriza_user_email_login;
    }

    @Override
    protected void initView(View view) {

        usernameLayout = view.findViewById(R.id.rlUsername);
        emailEdit = view.findViewById(R.id.email_ed);
        pwdEdit = view.findViewById(R.id.pwd_ed);
        pwdCheckBox = view.findViewById(R.id.cb_pwd);
        pwdCheckBox.setVisibility(View.GONE);
        clearButton = view.findViewById(R.id.iv_del);
        EditTextHelper.bindClearButton(pwdEdit, clearButton);
        forgotPwdView = view.findViewById(R.id.forgot_pwd_tv);
        registerView = view.findViewById(R.id.tv_register);
        pullButton = view.findViewById(R.id.ibPull);

        forgotPwdView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        forgotPwdView.getPaint().setAntiAlias(true);

        registerView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        registerView.getPaint().setAntiAlias(true);

        pullButton.setOnClickListener(this);
        forgotPwdView.setOnClickListener(this);
        registerView.setOnClickListener(this);

        // Cleared before the watcher is attached, so this does not run it.
        emailEdit.setText("");

        pwdEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    // A single delete on an autofilled password wipes it and forgets the cached
                    // session for the address now in the email box.
                    if (passwordAutofilled){

                        pwdEdit.setText("");
                        passwordAutofilled = false;
                        autoLoginFilled = false;
                        EmailManager.getInstance().removeEmailAutoLoginSession(emailEdit.getText().toString());  //删除当前邮箱的缓存

                        autoLoginEmail = null;
                    }
                    pwdEdit.requestFocus();
                }
                // Returning false lets the EditText still handle the key.
                return false;
            } });

        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only after a list pick set autoLoginEmail: moving away from that address clears
                // the placeholder, and coming back to it puts the placeholder and both flags back.
                if (autoLoginEmail != null) {
                    if (!emailEdit.getText().toString().equals(autoLoginEmail)){
                        if (autoLoginFilled){
                            pwdEdit.setText("");
                            passwordAutofilled = false;
                            autoLoginFilled = false;
                        }
                    } else {
                        pwdEdit.setText(defaultPassword);
                        autoLoginFilled = true;
                        passwordAutofilled = true;
                    }
                }
            }
        });

        accountList = UserListStore.loadUserList();

        // Filling the email here runs the watcher, but autoLoginEmail is still null so the
        // password is untouched.
        showLastAccount();
    }

    private void showLastAccount() {
        AccountInfo accountInfo = AccountManager.getInstance().getLoginedAccount();
        // The pull button is shown only when there are saved accounts.
        if (accountList != null && !accountList.isEmpty()) {
            pullButton.setVisibility(View.VISIBLE);
        }
        // 未登录或游客账号时填入最近的账号
        if (accountInfo == null || accountInfo.isGuest()) {
            if (accountList != null && !accountList.isEmpty()) {
                emailEdit.setText(accountList.get(0).getName());
            }
        }
    }

    @Override
    protected void sendRequest() {
       final String email = emailEdit.getText().toString();
        final String pwd = pwdEdit.getText().toString();
        boolean isLoginOk = CheckUtil.checkLogin(getContext(), email, pwd);
        if (!isLoginOk) {
            return;
        }

        AccountInfo accountInfo = AccountManager.getInstance().getLoginedAccount();
        // Logging into the address that is already signed in is refused with a tooltip.
        if (accountInfo != null && emailEdit.getText().toString().equals(accountInfo.getName())) {
            ToastUtil.showToastLong(getActivity(), R.string.sdk_email_is_logged_in_tooltip);
            return;
        }

        // Session path needs both the flag and the placeholder still unchanged in the box; any
        // edit to the password falls through to a normal login.
        if (autoLoginFilled && defaultPassword.equals(pwdEdit.getText().toString())) {
            LoginManager.getInstance().verifySessionId(getActivity(), emailEdit.getText().toString(), sessionId, sessionToken, true, true, new UserApiActionCallback(){
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    // On success the login is recorded in UserListStore with the session id, the
                    // dialog closes and the game reloads.
                    UserListStore.recordLogin(email, sessionId);
                    host.finish();
                    EmailManager.getInstance().handleReloadGame();
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                    sendButton.stop();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    sendButton.start();
                }
            });
        } else {
            AppUtil.closeInputMethod(getActivity().getWindow().getDecorView());
            // Set before the request, so after this attempt one delete key press clears the whole
            // password box.
            passwordAutofilled = true;
            EmailManager.getInstance().loginWithEmail(getActivity(), email, pwd, new UserApiActionCallback() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    host.finish();
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                    sendButton.stop();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    sendButton.start();
                }

                @Override
                public void onFailed() {
                    super.onFailed();
                    // On failure the typed password is cleared so the next try starts empty.
                    pwdEdit.setText("");
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        // Tapping the pull button turns its arrow up; the dismiss listener turns it back down.
        if (v.getId() == R.id.ibPull) {
            pullButton.setImageResource(R.drawable.omt_sdk_uc_email_up_arrow);
            // The popup is built once, on the first tap, and reused after that.
            if (null == userListPopup) {
                userListPopup = new UserListPopupWindow(getActivity(), usernameLayout, accountList, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                        String email = accountList.get(position).getName();
                        // Picking the address already in the box leaves the password and flags as
                        // they are.
                        if (email != null && !email.equals(emailEdit.getText().toString())) {
                            String sessionKey = EmailManager.getInstance().getEmailAutoLoginSession(email);
                            if (TextUtils.isEmpty(sessionKey)) {
                                pwdEdit.setText(null);
                                autoLoginFilled = false;
                            } else {
                                // The cached key is stored as id + "IxriZa" + token. A key without
                                // the separator (an older format) has no token and is not used.
                                String[] parts = sessionKey.split("IxriZa");
                                // Example: a key of abcIxriZaxyz gives id abc and token xyz; a key
                                // of abc alone gives a null token, so the password is cleared.
                                sessionId = parts[0];
                                sessionToken = parts.length > 1 ? parts[1] : null;
                                if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(sessionToken)) {
                                    pwdEdit.setText(null);
                                    autoLoginFilled = false;
                                } else {
                                    // Set before the email text changes below, so the watcher sees
                                    // a match and keeps the placeholder.
                                    autoLoginEmail = email;
                                    pwdEdit.setText(defaultPassword);
                                    autoLoginFilled = true;
                                    passwordAutofilled = true;
                                }
                            }
                        }
                        // Set for every pick, matching or not; the popup is then closed.
                        emailEdit.setText(accountList.get(position).getName());
                        userListPopup.dismiss();
                    }
                });
                userListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        pullButton.setImageResource(R.drawable.omt_sdk_uc_email_down_arrow);
                        // Hides the pull button once the list has no entries.
                        if (accountList == null || accountList.isEmpty()) {
                            pullButton.setVisibility(View.GONE);
                        }
                    }
                });
            }
            userListPopup.showAsDropDown(usernameLayout, 0, 0);
        } else if (v.getId() == forgotPwdView.getId()) {
            // Opens the reset dialog with whatever is typed, even empty text, then closes this
            // host.
            String email = emailEdit.getText().toString();
            EmailManager.getInstance().showResetPwdDialog(getActivity(), email);
            host.finish();
        } else if (v.getId() == registerView.getId()) {
            EmailManager.getInstance().showStartNewGameDialog(getActivity());
            host.finish();
        }
    }
}
