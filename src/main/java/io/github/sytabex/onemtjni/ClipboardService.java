/*
 * Reads and writes plain text on the system clipboard of the current Unity activity, through one
 * shared instance that Jni forwards its clipboard calls to.
 */
package io.github.sytabex.onemtjni;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

class ClipboardService {

    private static ClipboardService instance;

    /**
     * Creates the instance on first use and returns that same instance afterwards.
     */
    static ClipboardService GetInstance() {
        if (instance == null)
        {
            instance = new ClipboardService();
        }
        return instance;
    }

    /**
     * Returns the first clip item coerced to text, so non-text items such as URIs still yield a
     * string; returns an empty string when there is no clipboard service, no clip, or a clip with
     * no items.
     */
    String FromSystemClipboard() {
        ClipboardManager clipboardManager = (ClipboardManager)Jni.GetGameActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            ClipData clipData = clipboardManager.getPrimaryClip();
            if (clipData != null && clipData.getItemCount() > 0) {
                ClipData.Item item = clipData.getItemAt(0);
                return item.coerceToText(Jni.GetGameActivity().getApplicationContext()).toString();
            }
        }
        return "";
    }

    /**
     * Replaces the primary clip with a plain-text clip; does nothing when the clipboard service is
     * unavailable.
     */
    void ToSystemClipboard(String text) {
        ClipboardManager clipboardManager = (ClipboardManager)Jni.GetGameActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            ClipData clipData = ClipData.newPlainText("io.github.sytabex.srgamejni.ClipboardService", text);
            clipboardManager.setPrimaryClip(clipData);
        }
    }

}
