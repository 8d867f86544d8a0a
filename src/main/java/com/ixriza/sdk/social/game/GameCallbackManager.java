/*
 * Holds the one process-wide GameActionCallback that lottery web pages use to hand game actions
 * back to the host game; whatever was set last wins, and it stays null until someone sets it.
 */
package com.ixriza.sdk.social.game;

import com.ixriza.sdk.callback.social.game.GameActionCallback;

public class GameCallbackManager {
    private GameActionCallback mGameCallBack;

    private GameCallbackManager() {

    }

    private static class SingletonHolder {
        private static GameCallbackManager instance = new GameCallbackManager();
    }

    public static GameCallbackManager getInstance() {
        return SingletonHolder.instance;
    }

    public GameActionCallback getGameActionCallBack() {
        return mGameCallBack;
    }

    public void setGameActionCallBack(GameActionCallback callBack) {
        mGameCallBack = callBack;
    }
}
