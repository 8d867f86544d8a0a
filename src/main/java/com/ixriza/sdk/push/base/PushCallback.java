/*
 * Implemented by the game; gets the action string and the push's data map.
 */
package com.ixriza.sdk.push.base;

import java.util.Map;

/**
 * Gets a tapped push whose action is the game's own: the action and the push's data.
 */
public interface PushCallback {

    void onHandlePush(String action, Map<String, Object> data);
}
