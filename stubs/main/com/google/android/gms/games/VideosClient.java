package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.video.CaptureState;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Play Games' VideosClient (not served by any registry). Video capture needs a signed-in
 * player, so each call fails with SIGN_IN_REQUIRED.
 */
public class VideosClient {

    VideosClient() {
    }

    public Task<CaptureState> getCaptureState() {
        return Games.notSignedIn();
    }

    public Task<Intent> getCaptureOverlayIntent() {
        return Games.notSignedIn();
    }
}
