/*
 * Single hook through which a page's GameSupportAction request reaches the game.
 */
package com.ixriza.sdk.callback.social.game;

/**
 * Asks the game to do something a support or community page requested.
 */
public interface GameActionCallback {

    void action(GameSupportAction action);
}
