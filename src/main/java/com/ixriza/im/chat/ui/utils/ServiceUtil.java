/*
 * Fetches the input method manager from the given context's system services and casts it to its
 * type.
 */
package com.ixriza.im.chat.ui.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class ServiceUtil {

    public static InputMethodManager getInputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
