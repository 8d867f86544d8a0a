/*
 * Account-switch screen: it logs in with an email and password, and offers a dropdown of earlier
 * accounts loaded from UserListStore. When a listed account has a saved session (an id and a key),
 * the password field is filled with a placeholder, and the login goes through
 * LoginManager.verifySessionId instead of a password. The flags sessionAutoFill and
 * placeholderFilled, together with autoLoginEmail, carry that state across the delete-key
 * listener, the email text watcher and the popup selection. sendRequest picks the session or
 * password path from those flags. A successful session login records the login and asks
 * EmailManager to reload the game.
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

public class SwitchFragment extends BaseEmailFragment implements View.OnClickListener {

    private EditText emailEdit;
    private EditText pwdEdit;
    private TextView forgotPwdView;
    private ImageButton pullButton;
    private RelativeLayout usernameLayout;
    private List<UserListInfo> userList;
    private UserListPopupWindow userListPopup;
    private boolean sessionAutoFill = false;    // 是否自动填充了session key
    private boolean placeholderFilled = false;  // 是否在密码框用占位符填充
    /**
     * Set only when a listed account is picked whose saved session string splits into two parts;
     * read by sendRequest for session login.
     */
    private String sessionId;
    private String sessionKey;
    /**
     * Placeholder text written into the password field while a saved session is in use;
     * sendRequest compares the field against it.
     */
    private String defaultPassword;
    /**
     * Email whose session filled the placeholder; the text watcher acts only while this is
     * non-null, and deleting the placeholder sets it back to null.
     */
    private String autoLoginEmail = null;
    private CheckBox pwdCheckBox;
    private ImageView clearView;

    @Override
    protected int getContentViewId() {
        // The placeholder is decrypted here, next to choosing the layout, because the listeners
        // and sendRequest compare against it.
        defaultPassword = DecryptUtil.decrypt(getString(R.string.default_password));
        return R.layout.ixriza_user_email_swtich_account;
    }

    @Override
    protected void initView(View view) {
        usernameLayout = (RelativeLayout) view.findViewById(R.id.rlUsername);
        emailEdit = (EditText) view.findViewById(R.id.email_ed);
        pwdEdit = (EditText) view.findViewById(R.id.pwd_ed);

        pwdCheckBox = view.findViewById(R.id.cb_pwd);
        // Only a clear button is bound to the password field here, and its visibility toggle is
        // hidden, unlike the other email screens.
        pwdCheckBox.setVisibility(View.GONE);
        clearView = view.findViewById(R.id.iv_del);
        EditTextHelper.bindClearButton(pwdEdit, clearView);

        forgotPwdView = (TextView) view.findViewById(R.id.forgot_pwd_tv);
        pullButton = (ImageButton) view.findViewById(R.id.ibPull);
        forgotPwdView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //下划线
        forgotPwdView.getPaint().setAntiAlias(true);

        pullButton.setOnClickListener(this);
        forgotPwdView.setOnClickListener(this);

        // The email is cleared before the text watcher is attached, so this setText does not
        // trigger the placeholder logic.
        emailEdit.setText("");
        pwdEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // While the placeholder is shown, one press of the delete key empties the whole
                // field and drops the saved session for the typed email, instead of removing one
                // character. Returning false lets the field still handle the key as usual.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (placeholderFilled) {
                        pwdEdit.setText("");
                        placeholderFilled = false;
                        sessionAutoFill = false;
                        // 删除密码时候移除自动登录session id
                        EmailManager.getInstance().removeEmailAutoLoginSession(emailEdit.getText().toString());
                        autoLoginEmail = null;
                    }
                    pwdEdit.requestFocus();
                }
                return false;
            }
        });
        emailEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //当密码框使用了session key自动填充，emailEdit发生修改时清空密码框，改回原邮箱时重新填充
                if (autoLoginEmail != null) {
                    if (!emailEdit.getText().toString().equals(autoLoginEmail)) {
                        if (sessionAutoFill) {
                            pwdEdit.setText("");
                            placeholderFilled = false;
                            sessionAutoFill = false;
                        }
                    } else {
                        pwdEdit.setText(defaultPassword);
                        sessionAutoFill = true;
                        placeholderFilled = true;
                    }
                }
            }
        });
        // The list is loaded once here and is shared by updateAccountInput and the popup's item
        // listener.
        userList = UserListStore.loadUserList();
        updateAccountInput();
    }

    private void updateAccountInput() {
        AccountInfo account = AccountManager.getInstance().getLoginedAccount();
        // The pull button is shown only when there are saved accounts; otherwise it keeps its
        // layout visibility.
        if (userList != null && !userList.isEmpty()) {
            pullButton.setVisibility(View.VISIBLE);
        }
        // The first saved account is prefilled only when nobody is logged in or the current
        // account is a guest.
        if (account == null || account.isGuest()) {
            if (userList != null && !userList.isEmpty()) {
                emailEdit.setText(userList.get(0).getName());
            }
        }
    }

    @Override
    protected void sendRequest() {
        final String account = emailEdit.getText().toString();
        final String password = pwdEdit.getText().toString();
        if (!CheckUtil.checkLogin(getContext(), account, password)) {
            return;
        }

        AccountInfo loginedAccount = AccountManager.getInstance().getLoginedAccount();
        // Entering the name of the account already logged in shows a toast and sends nothing.
        if (loginedAccount != null && emailEdit.getText().toString().equals(loginedAccount.getName())) {
            ToastUtil.showToastLong(getActivity(), R.string.sdk_email_is_logged_in_tooltip);
            return;
        }

        // The session path needs both the flag and the field still holding exactly the
        // placeholder; any other text goes to the password login.
        if (sessionAutoFill && defaultPassword.equals(pwdEdit.getText().toString())) {
            LoginManager.getInstance().verifySessionId(getActivity(), emailEdit.getText().toString(), sessionId, sessionKey, true, true, new UserApiActionCallback() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    // The login is recorded together with the session id before the host closes
                    // and the game reload is requested.
                    UserListStore.recordLogin(account, sessionId);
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

                @Override
                public void onFailed() {
                    super.onFailed();
                    // On failure the field is cleared, so the user has to type a password.
                    pwdEdit.setText("");
                }
            });

        } else {
            AppUtil.closeInputMethod(getActivity().getWindow().getDecorView());
            // This is cleared before the password login, as the field holds a typed password and
            // not the placeholder.
            placeholderFilled = false;
            EmailManager.getInstance().loginWithEmail(getActivity(), account, password, new UserApiActionCallback() {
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
                    pwdEdit.setText("");
                }
            });

        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ibPull) {
            // The arrow points up while the popup is open, and the dismiss listener turns it back
            // down.
            pullButton.setImageResource(R.drawable.omt_sdk_uc_email_up_arrow);

            // The popup is created once on first use and reused afterward; its item listener reads
            // the userList field at click time.
            if (userListPopup == null) {
                userListPopup = new UserListPopupWindow(getActivity(), usernameLayout, userList, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String email = userList.get(position).getName();
                        // Session lookup runs only when the picked email differs from the current
                        // text; picking the same one only sets the text and closes the popup.
                        if (email != null && !email.equals(emailEdit.getText().toString())) {
                            String sessionString = EmailManager.getInstance().getEmailAutoLoginSession(email);
                            if (TextUtils.isEmpty(sessionString)) {
                                // 不存在保存的session id
                                pwdEdit.setText(null);
                                sessionAutoFill = false;
                            } else {
                                try {
                                    // A saved session is stored as id and key joined by the
                                    // separator "IxriZa"; if there is no second part, the catch
                                    // drops the broken entry.
                                    sessionId = sessionString.split("IxriZa")[0];
                                    sessionKey = sessionString.split("IxriZa")[1];
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    sessionId = sessionKey = null;
                                    EmailManager.getInstance().removeEmailAutoLoginSession(email);
                                }
                                // Only a non-empty pair here turns on session login.
                                if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(sessionKey)) {
                                    pwdEdit.setText(null);
                                    sessionAutoFill = false;
                                } else {
                                    // 保存的有session id
                                    autoLoginEmail = email;
                                    // autoLoginEmail and the placeholder are set before the email
                                    // text changes below, so the watcher sees a matching email and
                                    // keeps the session state.
                                    pwdEdit.setText(defaultPassword);
                                    sessionAutoFill = true;
                                    placeholderFilled = true;
                                }
                            }
                        }
                        // This setText fires the text watcher. After a session pick it writes the
                        // placeholder again; after a pick without a session it clears an earlier
                        // placeholder, because autoLoginEmail still names the earlier email.
                        emailEdit.setText(userList.get(position).getName());
                        userListPopup.dismiss();
                    }
                });
                userListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        pullButton.setImageResource(R.drawable.omt_sdk_uc_email_down_arrow);
                        // After the popup closes, the pull button is hidden again if the list is
                        // empty.
                        if (userList == null || userList.isEmpty()) {
                            pullButton.setVisibility(View.GONE);
                        }
                    }
                });
            }
            userListPopup.showAsDropDown(usernameLayout, 0, 0);

        } else if (v.getId() == forgotPwdView.getId()) {
            String email;
            email = emailEdit.getText().toString();
            // The reset dialog gets whatever email is typed, which may be empty, and this screen's
            // host is then finished.
            EmailManager.getInstance().showResetPwdDialog(getActivity(), email);
            host.finish();
        }
    }
}
