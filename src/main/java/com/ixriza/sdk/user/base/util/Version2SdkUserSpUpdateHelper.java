/*
 * Copies user data once from the older UserCache preferences file into the newer SdkAccount,
 * SdkLoginInfo and SdkEmail files, then writes a flag file so later calls skip the work. check
 * should run before code reads those newer files. It never overwrites a key that already exists
 * there and removes nothing from the old file. Three named keys are copied to set names, and every
 * key containing "@" is copied as is.
 */
package com.ixriza.sdk.user.base.util;

import android.content.Context;

import com.ixriza.sdk.component.util.SharedPrefUtil;

import java.util.Map;
import java.util.Set;

public class Version2SdkUserSpUpdateHelper {

    public static final String SP_NAME_V2 = "UserCache";
    private static final String finishFlagSpName = "Finish2To3UserSpUpdate";
    private static final String updatedKey = "updated";
    private static final String sdkEmailSpName = "SdkEmail";

    private static String lastLoginedAccountKey = "LastLoginedAccount";
    private static String reportGuestIdKey = "ReportGuestId";
    private static String userListKey = "UserList";

    private static final String userListAltKey = "UserList";

    public static void check(Context context) {
        //如果v2存在数据，且没更新过到v3数据，则创建
        if (SharedPrefUtil.isSharedPreferencesFileExist(context, SP_NAME_V2) &&
                !SharedPrefUtil.isSharedPreferencesFileExist(context, finishFlagSpName)) {
            try {
                Map<String, ?> values = new SharedPrefUtil(context, SP_NAME_V2).getAll();
                // An empty or unreadable old file still gets the flag, so the copy is never
                // retried.
                if (values == null || values.isEmpty()) {
                    markUpdateFinished(context);
                } else {
                    SharedPrefUtil accountSp = new SharedPrefUtil(context, "SdkAccount");
                    if (!accountSp.contains("AccountInfo") &&
                            values.containsKey(lastLoginedAccountKey) && values.get(lastLoginedAccountKey) != null) {
                        accountSp.putString("AccountInfo", (String) values.get(lastLoginedAccountKey));
                    }

                    SharedPrefUtil loginInfoSp = new SharedPrefUtil(context, "SdkLoginInfo");
                    if (!loginInfoSp.contains("HasRegisteredGuestAccount") &&
                            values.containsKey(reportGuestIdKey) && values.get(reportGuestIdKey) != null) {
                        // The old value is cast straight to Boolean; a value of any other type
                        // throws and lands in the catch below.
                        loginInfoSp.putBoolean("HasRegisteredGuestAccount", (Boolean) values.get(reportGuestIdKey));
                    }

                    SharedPrefUtil sdkEmailSp = new SharedPrefUtil(context, sdkEmailSpName);
                    if (!sdkEmailSp.contains(userListAltKey) &&
                            values.containsKey(userListKey) && values.get(userListKey) != null) {
                        sdkEmailSp.putString(userListAltKey, (String) values.get(userListKey));
                    }


                    Set<? extends Map.Entry<String, ?>> entries = values.entrySet();
                    String key;
                    // Besides the three named keys, every entry whose key contains "@" goes to
                    // SdkEmail under the same key, such as an entry keyed by an address with a
                    // String value. Non-String values throw on the cast.
                    for (Map.Entry<String, ?> item : entries) {
                        key = item.getKey();
                        if (!sdkEmailSp.contains(key) &&
                                key.contains("@") && item.getValue() != null) {
                            sdkEmailSp.putString(key, (String) item.getValue());
                        }
                    }

                    markUpdateFinished(context);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                markUpdateFinished(context);
            }
        }
    }

    /**
     * check tests only whether this file exists, not the stored true value.
     */
    private static void markUpdateFinished(Context context) {
        SharedPrefUtil mv3Sp = new SharedPrefUtil(context, finishFlagSpName);
        mv3Sp.putBoolean(updatedKey, true);
    }
}
