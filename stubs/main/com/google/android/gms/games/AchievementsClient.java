package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Play Games' AchievementsClient (not served by any registry). Without a signed-in
 * player each call fails with SIGN_IN_REQUIRED; with one, progress is kept by Games and the
 * achievements screen is Play Games' own activity (not run here).
 */
public class AchievementsClient {

    private final boolean signedIn;

    AchievementsClient(boolean signedIn) {
        this.signedIn = signedIn;
    }

    public Task<Void> unlockImmediate(String id) {
        if (!signedIn) {
            return Games.notSignedIn();
        }
        Games.unlock(id);
        return Tasks.forResult(null);
    }

    /** True when this call unlocked it; the stand-in knows no step totals, so never. */
    public Task<Boolean> incrementImmediate(String id, int numSteps) {
        if (!signedIn) {
            return Games.notSignedIn();
        }
        Games.increment(id, numSteps);
        return Tasks.forResult(false);
    }

    public Task<Intent> getAchievementsIntent() {
        return signedIn ? Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS")
                .setPackage("com.google.android.play.games")) : Games.notSignedIn();
    }
}
