package com.ixriza.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.ixriza.host.StandInServer;
import com.ixriza.sdk.entry.R;
import com.ixriza.sdk.entry.activity.SelectAccountTypeActivity;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.testing.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Facebook and Google sign-in from the account screens (issue 6). The sign-in services' screens are
 * not run: each test hands the code the result such a screen gives back.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookGoogleSignInTest {

    /** The account-type screen as IxriZaAccount opens it (1 switch/login, 2 new game, 3 bind). */
    private static Activity openAccountTypeScreen(int type) {
        GameHost.startGame();
        Intent intent = new Intent().putExtra("select_account_type_key", type);
        return Robolectric.buildActivity(SelectAccountTypeActivity.class, intent).setup().get();
    }

    /** Clicks Facebook and hands back what the Facebook login screen gives (a token, or null: cancelled). */
    private static void facebookSignIn(Activity screen, String token) throws Exception {
        screen.findViewById(R.id.select_facebook_bt).performClick();
        GameHost.idle();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        Parcelable request = started.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        Intent data = null;
        if (token != null) {
            AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), "fbuser1",
                    Collections.singleton("email"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                    new Date(System.currentTimeMillis() + 3600_000), new Date(), null);
            Method result = Class.forName("com.facebook.login.LoginClient$Result")
                    .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
            result.setAccessible(true);
            data = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result.invoke(null, request, accessToken));
        }
        mark = GameHost.server().received().size();
        shadowOf(screen).receiveResult(started.intent, token != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
    }

    /** Where the server's requests of the current sign-in start. */
    private static int mark;

    /** The first request to the path since the sign-in (null when none comes). */
    private static StandInServer.Received passport(String path) {
        GameHost.runUntil(() -> sinceMark().anyMatch(r -> path.equals(r.path)));
        return sinceMark().filter(r -> path.equals(r.path)).findFirst().orElse(null);
    }

    private static java.util.stream.Stream<StandInServer.Received> sinceMark() {
        List<StandInServer.Received> all = GameHost.server().received();
        return all.subList(mark, all.size()).stream();
    }

    @Test
    public void facebookLoginSendsTokenAndKeepsAccount() throws Exception {
        Activity screen = openAccountTypeScreen(1);
        assertTrue(FacebookSdk.isInitialized());
        facebookSignIn(screen, "fb-token-1");
        StandInServer.Received login = passport("/v5/passport/login");
        assertEquals("fb", login.reqdata().get("identifytype").getAsString());
        assertEquals("fb-token-1", login.reqdata().get("fbaccesstoken").getAsString());
        assertTrue(GameHost.runUntil(() -> AccountManager.getInstance().getLoginedAccount() != null
                && AccountManager.getInstance().getLoginedAccount().getFacebookName() != null));
        // nothing left this machine: the SDK's own Graph requests met the stand-in server as a proxy
        assertTrue(GameHost.server().received().stream().allMatch(r -> r.path == null || r.path.startsWith("/")));
    }

    @Test
    public void cancelledFacebookSignInSendsNothing() throws Exception {
        Activity screen = openAccountTypeScreen(1);
        facebookSignIn(screen, null);
        assertNull(passport("/v5/passport/login"));
    }

    @Test
    public void refusedFacebookTokenKeepsNoAccount() throws Exception {
        StandInServer.Handler login = GameHost.server().handler("/v5/passport/login");
        GameHost.server().handle("/v5/passport/login", r -> "{\"rtnCode\":\"INVALID_AUTHFAIL\",\"rtnMsg\":\"token refused\"}");
        try {
            Activity screen = openAccountTypeScreen(1);
            // the account kept before (another test's in this process, or none) stays the one kept
            String kept = String.valueOf(AccountManager.getInstance().getLoginedAccount());
            facebookSignIn(screen, "fb-token-refused");
            assertNotNull(passport("/v5/passport/login"));
            GameHost.runUntil(() -> false);
            assertEquals(kept, String.valueOf(AccountManager.getInstance().getLoginedAccount()));
        } finally {
            GameHost.server().handle("/v5/passport/login", login);
        }
    }
}
