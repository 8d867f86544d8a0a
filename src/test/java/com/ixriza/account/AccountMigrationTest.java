/*
 * Writes a v2-style account into the old UserCache prefs before the game starts, then logs in with
 * the server stopped. The v2 user and session can then only come from carrying those prefs over.
 */
package com.ixriza.account;

import android.content.Context;

import com.ixriza.host.StandInServer;
import com.ixriza.testing.GameHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** An update from the v2 SDK keeps the signed-in user (old "UserCache" prefs). */
@RunWith(RobolectricTestRunner.class)
public class AccountMigrationTest {

    @Test
    public void v2AccountIsCarriedOverAndUsedOffline() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the prefs are on disk before startGame runs.
        context.getSharedPreferences("UserCache", Context.MODE_PRIVATE).edit()
                .putString("LastLoginedAccount", "{\"userid\":\"v2user\",\"sessionid\":\"v2session\",\"usertype\":\"01\"}")
                .putBoolean("ReportGuestId", true)
                .commit();
        GameHost.startGame();
        StandInServer.stop();
        try {
            JSONObject data = AccountLoginTest.login();
            assertNotNull(data);
            assertEquals("v2user", data.getString("userId"));
            assertEquals("v2session", data.getString("authId"));
        } finally {
            GameHost.server();
        }
    }
}
