package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.video.CaptureState;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Play Games' VideosClient (not served by any registry). Video capture needs a signed-in
 * player, so without one each call fails with SIGN_IN_REQUIRED; with one, nothing is recording and
 * the capture overlay is Play Games' own activity (not run here).
 */
public class VideosClient {

    private final boolean signedIn;

    VideosClient(boolean signedIn) {
        this.signedIn = signedIn;
    }

    public Task<CaptureState> getCaptureState() {
        return signedIn ? Tasks.forResult(new CaptureState(false, false)) : Games.notSignedIn();
    }

    public Task<Intent> getCaptureOverlayIntent() {
        return signedIn ? Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_CAPTURE_OVERLAY")
                .setPackage("com.google.android.play.games")) : Games.notSignedIn();
    }
}
