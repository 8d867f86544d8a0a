/*
 * Turns input text into the JSON a conversation stores as its draft and back again; blank text is
 * saved as no draft.
 */
package com.ixriza.im.chat.ui.conversation;

import android.text.Editable;

import com.google.gson.JsonObject;

/** A conversation's unsent input, kept as JSON {"content": text}. */
public class Draft {

    public static String toDraftJson(Editable editable) {
        String text = editable.toString();
        // Text that trims to nothing, such as "  ", gives null rather than a draft.
        if (text.trim().isEmpty()) {
            return null;
        }
        JsonObject json = new JsonObject();
        json.addProperty("content", text);
        return json.toString();
    }

    /** The text of a saved draft, or "" when there is none. */
    public static String fromDraftJson(String json) {
        if (json == null || json.isEmpty()) {
            return "";
        }
        try {
            // A draft that is malformed or has no "content" string falls into the catch and gives
            // "".
            return com.google.gson.JsonParser.parseString(json).getAsJsonObject().get("content").getAsString();
        } catch (Exception e) {
            return "";
        }
    }
}
