package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Play Games' AchievementsClient (not served by any registry). With no Play Games
 * sign-in behind it, each call fails with SIGN_IN_REQUIRED.
 */
public class AchievementsClient {

    AchievementsClient() {
    }

    public Task<Void> unlockImmediate(String id) {
        return Games.notSignedIn();
    }

    public Task<Boolean> incrementImmediate(String id, int numSteps) {
        return Games.notSignedIn();
    }

    public Task<Intent> getAchievementsIntent() {
        return Games.notSignedIn();
    }
}
