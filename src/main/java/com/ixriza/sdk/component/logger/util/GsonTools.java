/*
 * Recursive JSON merge that edits dest in place. It walks each source's members and only ever adds
 * to dest, never replacing a value dest already holds.
 */
package com.ixriza.sdk.component.logger.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Merges JSON objects, used to add the common body fields to each event.
 */
public class GsonTools {

    /**
     * Only one strategy exists, and the merge below always behaves this way.
     */
    public enum ConflictStrategy {
        /**
         * A key present in both keeps the value of the destination (first) object.
         */
        PREFER_FIRST_OBJ
    }

    /**
     * Copies every member of each source into dest. Keys only in a source are added; where both
     * hold an object the two are merged member by member; other clashes follow the strategy.
     */
    public static void extendJsonObject(JsonObject dest, ConflictStrategy conflictStrategy,
                                        JsonObject... sources) {
        // Sources are applied in order, so for the same missing key an earlier source's value wins
        // over a later one.
        for (JsonObject source : sources) {
            if (source == null) {
                continue;
            }
            for (Map.Entry<String, JsonElement> entry : source.entrySet()) {
                String key = entry.getKey();
                JsonElement value = entry.getValue();
                JsonElement existing = dest.get(key);
                if (existing == null || existing.isJsonNull()) {
                    // deepCopy keeps dest from sharing mutable objects with the source. For
                    // example, dest {"a":1,"b":{"x":1}} merged with source
                    // {"a":2,"b":{"y":2},"c":3} becomes {"a":1,"b":{"x":1,"y":2},"c":3}.
                    dest.add(key, value.deepCopy());
                } else if (existing.isJsonObject() && value.isJsonObject()) {
                    // Both sides are objects, so their members merge one level down by the same
                    // rules.
                    extendJsonObject(existing.getAsJsonObject(), conflictStrategy, value.getAsJsonObject());
                }
                // PREFER_FIRST_OBJ: any other clash keeps dest's value.
            }
        }
    }
}
