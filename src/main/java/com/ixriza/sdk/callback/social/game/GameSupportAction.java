/*
 * OpenGameMall has ordinal 0 and OpenEventCenter has ordinal 1; these are the numbers Unity sees.
 */
package com.ixriza.sdk.callback.social.game;

/**
 * What a page asks the game to open. Unity receives the ordinal, so the order is fixed
 * (7 and 8 are the BGM pause/resume events).
 */
public enum GameSupportAction {
    OpenGameMall,
    OpenEventCenter
}
