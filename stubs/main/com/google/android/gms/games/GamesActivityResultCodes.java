package com.google.android.gms.games;

/**
 * Stand-in for Play Games' GamesActivityResultCodes (not served by any registry): the one result code
 * the SDK reads, with the library's value.
 */
public final class GamesActivityResultCodes {

    /**
     * The games UI returns this when the client must sign in again.
     */
    public static final int RESULT_RECONNECT_REQUIRED = 10001;

    private GamesActivityResultCodes() {
    }
}
