/*
 * Records the gender of the player's first created role in shared preferences, with -1 meaning
 * nothing has been stored. Only the first save is kept, and that save also reports the gender
 * through ReportProvider. Both methods open the same preference file and key.
 */
package com.ixriza.sdk.core.gameplayer;

import android.content.Context;

import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.core.provider.ReportProvider;

public class GamePlayerRoleManager {
    private static final String PREF_NAME = "core_sdk_config_manager";
    private static final String GENDER_KEY = "first_create_game_role_gender";

    /**
     * 保存创建角色时选择的性别
     */
    public static void saveFirstCreateRoleGender(Context context, int gender) {
        if (context == null) return;
        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(context, PREF_NAME);
        // -1 is both the default and the "not yet saved" marker, so the first successful call wins
        // and later calls are ignored.
        int savedGenderSetForCurrentPlayer = sharedPrefUtil.getInt(GENDER_KEY, -1);
        if (savedGenderSetForCurrentPlayer != -1) {
            // 之前已经保存过玩家首次性别，不再重复保存
            return;
        }

        // If the caller passes -1, that value is stored and reported, but a later call can still
        // overwrite it.
        sharedPrefUtil.putInt(GENDER_KEY, gender);
        // 上报数据
        ReportProvider.reportRoleGender(gender);
    }

    /**
     * 获取创建角色时选择的性别
     */
    public static int getFirstCreateRoleGender(Context context) {
        // A null context yields the same -1 as "not saved", so callers cannot tell the two apart.
        if (context == null) return -1;
        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(context, PREF_NAME);
        return sharedPrefUtil.getInt(GENDER_KEY, -1);
    }
}
