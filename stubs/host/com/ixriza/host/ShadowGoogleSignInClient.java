package com.ixriza.host;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for Google Play services' sign-in service answering a sign-out: the device here has no
 * Play services to bind to, so the real call never completes. As the device does, the last
 * signed-in Google account is cleared (the library's own sign-in store, where SignInScreens keeps
 * it) and the sign-out task completes successfully.
 */
@Implements(GoogleSignInClient.class)
public class ShadowGoogleSignInClient {

    @Implementation
    protected Task<Void> signOut() {
        zbn.zbc(RuntimeEnvironment.getApplication()).zbd();
        // Returned already complete; a device's task completes only once Play services answer.
        return Tasks.forResult(null);
    }
}
