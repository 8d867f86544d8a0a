/*
 * Validates user-entered email, password, re-entered password and verification-code fields before
 * they are used for login, signup, password changes or security-password actions. Every method
 * runs its checks in a fixed order and stops at the first failure. On failure it shows one short
 * toast with the matching string resource. The boolean methods return true only when every check
 * passes. The security-password methods instead return one of the RESULT_CHECK_SECURITY_PWD_*
 * codes. Blank checks always come before length, format or equality checks, because
 * TextUtils.isEmpty treats null as empty while length() and equals() would throw on null.
 */
package com.ixriza.sdk.user.base.util;

import android.content.Context;
import android.text.TextUtils;

import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.user.base.R;

public class CheckUtil {
    /**
     * Result codes for the int-returning security-password checks: failures are negative and
     * success is 1, so a caller can test the sign alone.
     */
    public static final int RESULT_CHECK_SECURITY_PWD_OUT_OF_RANGE = -1;
    public static final int RESULT_CHECK_SECURITY_PWD_NOT_MATCH = -2;
    public static final int RESULT_CHECK_SECURITY_PWD_SUCCESS = 1;
    public static final int RESULT_CHECK_SECURITY_PWD_VERIFICATION_CODE_INVALID = -3;

    /**
     * Runs blank, then length, then format, showing one toast for the first rule broken.
     */
    public static boolean checkEmail(Context context, String email) {
        if (TextUtils.isEmpty(email)) {
            ToastUtil.showToastShort(context, R.string.sdk_email_cannot_be_blank_message);
            return false;
        }
        // The limit rejects 50 characters or more: a 49-character address goes on to the format
        // check, while a 50-character one gets the out-of-range toast.
        if (email.length() >= 50) {
            ToastUtil.showToastShort(context, R.string.sdk_email_out_of_range_message);
            return false;
        }
        // The format rule itself lives in StringUtil.isEmailValid, so changing accepted addresses
        // means changing that call.
        if (!StringUtil.isEmailValid(email)) {
            ToastUtil.showToastShort(context, R.string.sdk_email_format_invalid_message);
            return false;
        }
        return true;
    }

    /**
     * Repeats the same three email steps as checkEmail inline, then checks the password, so email
     * problems are always reported before password problems.
     */
    public static boolean checkLogin(Context context, String email, String password) {
        if (TextUtils.isEmpty(email)) {
            ToastUtil.showToastShort(context, R.string.sdk_email_cannot_be_blank_message);
            return false;
        }
        if (email.length() >= 50) {
            ToastUtil.showToastShort(context, R.string.sdk_email_out_of_range_message);
            return false;
        }
        if (!StringUtil.isEmailValid(email)) {
            ToastUtil.showToastShort(context, R.string.sdk_email_format_invalid_message);
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToastShort(context, R.string.sdk_password_cannot_be_blank_message);
            return false;
        }
        // Any password rule, such as length or allowed characters, is decided by
        // StringUtil.isPasswordValid; every false result shows the out-of-range message.
        if (!StringUtil.isPasswordValid(password)) {
            ToastUtil.showToastShort(context, R.string.sdk_password_out_of_range_message);
            return false;
        }
        return true;
    }

    /**
     * Both password fields are tested for blank before either is tested for validity, so an empty
     * re-entry is reported even when the first password is also invalid.
     */
    public static boolean checkSignup(Context context, String email, String password, String rePassword) {
        if (TextUtils.isEmpty(email)) {
            ToastUtil.showToastShort(context, R.string.sdk_email_cannot_be_blank_message);
            return false;
        }
        if (email.length() >= 50) {
            ToastUtil.showToastShort(context, R.string.sdk_email_out_of_range_message);
            return false;
        }
        if (!StringUtil.isEmailValid(email)) {
            ToastUtil.showToastShort(context, R.string.sdk_email_format_invalid_message);
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToastShort(context, R.string.sdk_password_cannot_be_blank_message);
            return false;
        }
        if (TextUtils.isEmpty(rePassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_reenter_password_cannot_be_blank_message);
            return false;
        }
        if (!StringUtil.isPasswordValid(password)) {
            ToastUtil.showToastShort(context, R.string.sdk_password_out_of_range_message);
            return false;
        }
        if (!StringUtil.isPasswordValid(rePassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_password_out_of_range_message);
            return false;
        }
        // Both strings are known non-null here; equals is an exact, case-sensitive compare, so
        // "Abc12345" against "abc12345" shows the mismatch toast.
        if (!password.equals(rePassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_passwords_do_not_match_message);
            return false;
        }
        return true;
    }

    /**
     * Single-field form of the password checks used in checkLogin.
     */
    public static boolean checkPassword(Context context, String password) {
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToastShort(context, R.string.sdk_password_cannot_be_blank_message);
            return false;
        }
        if (!StringUtil.isPasswordValid(password)) {
            ToastUtil.showToastShort(context, R.string.sdk_password_out_of_range_message);
            return false;
        }
        return true;
    }

    /**
     * Same steps as checkPassword, but a blank value shows the re-enter message instead.
     */
    public static boolean checkRePassword(Context context, String rePassword) {
        if (TextUtils.isEmpty(rePassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_reenter_password_cannot_be_blank_message);
            return false;
        }
        if (!StringUtil.isPasswordValid(rePassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_password_out_of_range_message);
            return false;
        }
        return true;
    }

    /**
     * Despite its name, this does more than compare: it first runs the blank and validity checks
     * on both fields, matching the password part of checkSignup.
     */
    public static boolean isPasswordEquals(Context context, String password, String rePassword) {
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToastShort(context, R.string.sdk_password_cannot_be_blank_message);
            return false;
        }
        if (TextUtils.isEmpty(rePassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_reenter_password_cannot_be_blank_message);
            return false;
        }
        if (!StringUtil.isPasswordValid(password)) {
            ToastUtil.showToastShort(context, R.string.sdk_password_out_of_range_message);
            return false;
        }
        if (!StringUtil.isPasswordValid(rePassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_password_out_of_range_message);
            return false;
        }
        if (!password.equals(rePassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_passwords_do_not_match_message);
            return false;
        }
        return true;
    }

    /**
     * The current password is only checked for blank and validity; it is never compared with the
     * new one, and only the new password and its re-entry must match.
     */
    public static boolean checkPassword(Context context, String currentPassword, String newPassword, String rePassword) {
        if (TextUtils.isEmpty(currentPassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_current_password_cannot_be_blank_message);
            return false;
        }
        if (TextUtils.isEmpty(newPassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_new_password_cannot_be_blank_message);
            return false;
        }
        if (TextUtils.isEmpty(rePassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_reenter_password_cannot_be_blank_message);
            return false;
        }
        if (!StringUtil.isPasswordValid(currentPassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_password_out_of_range_message);
            return false;
        }
        if (!StringUtil.isPasswordValid(newPassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_password_out_of_range_message);
            return false;
        }
        if (!StringUtil.isPasswordValid(rePassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_password_out_of_range_message);
            return false;
        }
        if (!newPassword.equals(rePassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_passwords_do_not_match_message);
            return false;
        }
        return true;
    }

    /**
     * The verification code is checked for blank together with the passwords up front, but its
     * format is checked last, only after the two passwords match.
     */
    public static boolean checkVerifyCode(Context context, String newPassword, String rePassword,String verifyCode) {
        if (TextUtils.isEmpty(newPassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_new_password_cannot_be_blank_message);
            return false;
        }
        if (TextUtils.isEmpty(rePassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_reenter_password_cannot_be_blank_message);
            return false;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtil.showToastShort(context, R.string.sdk_verification_code_cannot_be_blank_message);
            return false;
        }
        if (!StringUtil.isPasswordValid(newPassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_password_out_of_range_message);
            return false;
        }
        if (!StringUtil.isPasswordValid(rePassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_password_out_of_range_message);
            return false;
        }
        if (!newPassword.equals(rePassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_passwords_do_not_match_message);
            return false;
        }
        // The accepted code format is decided by StringUtil.isEmailVCodeValid.
        if (!StringUtil.isEmailVCodeValid(verifyCode)) {
            ToastUtil.showToastShort(context, R.string.sdk_verification_code_invalid_message);
            return false;
        }
        return true;
    }


    /**
     * Follows the same sequence as the four-argument checkPassword. Every blank or invalid field
     * returns RESULT_CHECK_SECURITY_PWD_OUT_OF_RANGE (-1), and only a mismatch returns
     * RESULT_CHECK_SECURITY_PWD_NOT_MATCH (-2), so callers can tell the two apart by code.
     */
    public static int checkModifySecurityPassword(Context context, String currentPassword, String newPassword, String rePassword) {
        if (TextUtils.isEmpty(currentPassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_current_password_cannot_be_blank_message);
            return RESULT_CHECK_SECURITY_PWD_OUT_OF_RANGE;
        }
        if (TextUtils.isEmpty(newPassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_new_password_cannot_be_blank_message);
            return RESULT_CHECK_SECURITY_PWD_OUT_OF_RANGE ;
        }
        if (TextUtils.isEmpty(rePassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_reenter_password_cannot_be_blank_message);
            return RESULT_CHECK_SECURITY_PWD_OUT_OF_RANGE ;
        }
        if (!StringUtil.isPasswordValid(currentPassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_password_out_of_range_message);
            return RESULT_CHECK_SECURITY_PWD_OUT_OF_RANGE;
        }
        if (!StringUtil.isPasswordValid(newPassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_password_out_of_range_message);
            return RESULT_CHECK_SECURITY_PWD_OUT_OF_RANGE;
        }
        if (!StringUtil.isPasswordValid(rePassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_password_out_of_range_message);
            return RESULT_CHECK_SECURITY_PWD_OUT_OF_RANGE;
        }
        if (!newPassword.equals(rePassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_passwords_do_not_match_message);
            return RESULT_CHECK_SECURITY_PWD_NOT_MATCH;
        }
        return RESULT_CHECK_SECURITY_PWD_SUCCESS;
    }

    /**
     * Mirrors isPasswordEquals but returns codes. A blank first field shows the new-password
     * message.
     */
    public static int checkSetSecurityPassword(Context context, String password, String rePassword) {
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToastShort(context, R.string.sdk_new_password_cannot_be_blank_message);
            return RESULT_CHECK_SECURITY_PWD_OUT_OF_RANGE;
        }
        if (TextUtils.isEmpty(rePassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_reenter_password_cannot_be_blank_message);
            return RESULT_CHECK_SECURITY_PWD_OUT_OF_RANGE;
        }
        if (!StringUtil.isPasswordValid(password)) {
            ToastUtil.showToastShort(context, R.string.sdk_password_out_of_range_message);
            return RESULT_CHECK_SECURITY_PWD_OUT_OF_RANGE;
        }
        if (!StringUtil.isPasswordValid(rePassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_password_out_of_range_message);

            return RESULT_CHECK_SECURITY_PWD_OUT_OF_RANGE;
        }
        if (!password.equals(rePassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_passwords_do_not_match_message);

            return RESULT_CHECK_SECURITY_PWD_NOT_MATCH;
        }
        return RESULT_CHECK_SECURITY_PWD_SUCCESS;
    }

    /**
     * Single-field check that returns codes. A blank value shows the new-password message.
     */
    public static int checkVerifySecurityPassword(Context context, String password) {
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToastShort(context, R.string.sdk_new_password_cannot_be_blank_message);
            return RESULT_CHECK_SECURITY_PWD_OUT_OF_RANGE;
        }
        if (!StringUtil.isPasswordValid(password)) {
            ToastUtil.showToastShort(context, R.string.sdk_password_out_of_range_message);
            return RESULT_CHECK_SECURITY_PWD_OUT_OF_RANGE;
        }
        return RESULT_CHECK_SECURITY_PWD_SUCCESS;
    }

    /**
     * Blank and invalid codes both return RESULT_CHECK_SECURITY_PWD_OUT_OF_RANGE; only the toast
     * text tells them apart.
     */
    public static int checkSecurityPwdVerifyCode(Context context,String verifyCode){
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtil.showToastShort(context, R.string.sdk_verification_code_cannot_be_blank_message);
            return RESULT_CHECK_SECURITY_PWD_OUT_OF_RANGE;
        }
        if (!StringUtil.isEmailVCodeValid(verifyCode)) {
            ToastUtil.showToastShort(context, R.string.sdk_verification_code_invalid_message);
            return RESULT_CHECK_SECURITY_PWD_OUT_OF_RANGE;
        }
        return RESULT_CHECK_SECURITY_PWD_SUCCESS;
    }
}
