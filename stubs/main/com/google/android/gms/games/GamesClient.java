package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Play Games' GamesClient (not served by any registry): the popup view is not kept,
 * since no player is signed in to show popups for.
 */
public class GamesClient {

    GamesClient() {
    }

    public Task<Void> setViewForPopups(View view) {
        return Games.notSignedIn();
    }
}
