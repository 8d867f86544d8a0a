/*
 * Static shortcuts that read colours, strings, dimensions and resource ids through the context
 * ChatManager.getgContext() returns, so callers need no Context of their own.
 */
package com.ixriza.im.chat.ui.utils;

import androidx.core.content.ContextCompat;

import com.ixriza.im.client.remote.ChatManager;

/** The chat's resources, read through the client's context. */
public class ResourceUtil {

    public static int getColor(int resId) {
        return ContextCompat.getColor(ChatManager.getgContext(), resId);
    }

    public static String getString(int resId) {
        return ChatManager.getgContext().getString(resId);
    }

    /** A resource by name (0 when the app has none), for optional theme art. */
    public static int getIdentifier(String name, String type) {
        // Resolves the name in this app's own package, not in the system's resources.
        return ChatManager.getgContext().getResources().getIdentifier(name, type, ChatManager.getgContext().getPackageName());
    }

    public static float getDimen(int resId) {
        // The result is in pixels, already scaled by the display density, and may be fractional.
        return ChatManager.getgContext().getResources().getDimension(resId);
    }
}
