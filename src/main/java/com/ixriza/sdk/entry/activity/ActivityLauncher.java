/*
 * Static helpers that start the SDK's account screens with explicit intents, putting the boolean
 * or integer option in the intent extras under the public key constants so the started screen can
 * read it.
 */
package com.ixriza.sdk.entry.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ActivityLauncher {

    public static final String SKIP_FROM_LOGIN = "skip_from_login";
    public static final String SELECT_ACCOUNT_TYPE_KEY = "select_account_type_key";

    public static void startUserCenter(Activity activity) {
        activity.startActivity(new Intent(activity, UserCenterActivity.class));
    }

    public static void startThirdPartyLogin(Context context, boolean skipFromLogin) {
        Intent intent = new Intent(context, ThirdPartyLoginActivity.class);
        // An Activity is not required here: a plain Context cannot start an activity without
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(SKIP_FROM_LOGIN, skipFromLogin);
        context.startActivity(intent);
    }

    public static void startSelectAccountType(Activity activity, int selectAccountTypeFor) {
        Intent intent = new Intent(activity, SelectAccountTypeActivity.class);
        intent.putExtra(SELECT_ACCOUNT_TYPE_KEY, selectAccountTypeFor);
        activity.startActivity(intent);
    }
}
