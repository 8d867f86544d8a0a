package com.ixriza.host;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Date;

/**
 * Stands in for the sign-in screens of Facebook (FacebookActivity / LoginFragment) and Google
 * (SignInHubActivity), which reach their services and can't run here: given the intent the app
 * started and the user's answer, it makes the result intent such a screen hands back. The token or
 * server auth code stands for the user's Facebook or Google identity; a cancelled answer is what
 * the screen gives when the user backs out. As SignInHubActivity does, a Google sign-in is also
 * kept as the device's last signed-in account, with the scopes the app asked for granted.
 */
public final class SignInScreens {

    private static final String FACEBOOK_REQUEST = "com.facebook.LoginFragment:Request";
    private static final String SIGN_IN_HUB = "com.google.android.gms.auth.api.signin.internal.SignInHubActivity";

    private SignInScreens() {
    }

    /** Whether the started intent opens the Facebook or Google sign-in screen. */
    public static boolean handles(Intent started) {
        return isGoogle(started) || started.getBundleExtra(FACEBOOK_REQUEST) != null;
    }

    private static boolean isGoogle(Intent started) {
        return started.getComponent() != null && SIGN_IN_HUB.equals(started.getComponent().getClassName());
    }

    /** The result code the screen finishes with. */
    public static int resultCode(boolean signedIn) {
        return signedIn ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
    }

    /** The result data of the screen: signed in with the token / auth code, or cancelled (token null). */
    public static Intent result(Intent started, String token) throws Exception {
        if (isGoogle(started)) {
            return token == null ? new Intent().putExtra("googleSignInStatus",
                    new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)) : google(started, token);
        }
        return token == null ? null : facebook(started, token);
    }

    private static Intent facebook(Intent started, String token) throws Exception {
        Parcelable request = started.getBundleExtra(FACEBOOK_REQUEST).getParcelable("request");
        // Only "email" is granted, whatever permissions the request asked for, and the token lasts
        // one hour; a real login grants the permissions the user accepted.
        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), "fbuser-" + token,
                Collections.singleton("email"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(System.currentTimeMillis() + 3600_000), new Date(), null);
        Method result = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        result.setAccessible(true);
        return new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result.invoke(null, request, accessToken));
    }

    private static Intent google(Intent started, String authCode) throws Exception {
        Bundle config = started.getBundleExtra("config");
        config.setClassLoader(SignInConfiguration.class.getClassLoader());
        GoogleSignInOptions options = ((SignInConfiguration) config.getParcelable("config")).zba();
        // The account gets no email, display name or ID token even when the options request them,
        // which a device's sign-in fills in.
        JSONArray scopes = new JSONArray();
        for (Scope scope : options.getScopes()) {
            scopes.put(scope.getScopeUri());
        }
        // the account as the library keeps it (GoogleSignInAccount's own JSON form)
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject()
                .put("id", "gg-" + authCode).put("obfuscatedIdentifier", "gg-" + authCode)
                .put("serverAuthCode", authCode).put("grantedScopes", scopes)
                .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600)).toString());
        zbn.zbc(RuntimeEnvironment.getApplication()).zbe(options, account); // the library's sign-in store, as SignInHubActivity keeps it
        return new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }
}
