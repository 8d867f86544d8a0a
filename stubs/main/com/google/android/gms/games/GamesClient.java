package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Play Games' GamesClient (not served by any registry): the popup view is not kept,
 * since the stand-in shows no popups; without a signed-in player it fails with SIGN_IN_REQUIRED.
 */
public class GamesClient {

    private final boolean signedIn;

    GamesClient(boolean signedIn) {
        this.signedIn = signedIn;
    }

    public Task<Void> setViewForPopups(View view) {
        return signedIn ? Tasks.forResult(null) : Games.notSignedIn();
    }
}
