package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play Games Services v1 (com.google.android.gms.games.Games), which no registry
 * serves. It hands out the clients the SDK asks for; a sign-in service is not rebuilt here, so a
 * client answers as a device that is not signed in to Play Games, unless the account it is given
 * was granted the games scope (a Google sign-in result that a test or the runner handed in). The
 * signed-in player's achievement progress is kept in this process only.
 */
public final class Games {

    static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

    /** The signed-in player's achievements: steps by achievement id (unlocked ones at -1). */
    private static final Map<String, Integer> achievements = new HashMap<>();

    private Games() {
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient(signedIn(account));
    }

    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
        return new GamesClient(signedIn(account));
    }

    public static VideosClient getVideosClient(Activity activity, GoogleSignInAccount account) {
        return new VideosClient(signedIn(account));
    }

    /** The player's progress, as the Play Games achievements screen would show it. */
    public static synchronized Map<String, Integer> achievements() {
        return new HashMap<>(achievements);
    }

    static synchronized void unlock(String id) {
        achievements.put(id, -1);
    }

    static synchronized void increment(String id, int steps) {
        Integer now = achievements.get(id);
        if (now == null || now >= 0) {
            achievements.put(id, (now == null ? 0 : now) + steps);
        }
    }

    private static boolean signedIn(GoogleSignInAccount account) {
        return account != null && account.getGrantedScopes().contains(new Scope(SCOPE_GAMES));
    }

    /**
     * The failure every call of a client without a player ends with: Play Games wants a signed-in
     * player.
     */
    static <T> Task<T> notSignedIn() {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }
}
