/*
 * Builds a context whose configuration carries a given locale, so resources looked up through it
 * come out in that language.
 */
package com.ixriza.sdk.entry.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * A context whose resources use the game's language instead of the device's.
 */
public class IxrizaContextWrapper extends ContextWrapper {

    public IxrizaContextWrapper(Context base) {
        super(base);
    }

    public static Context wrap(Context context, Locale locale) {
        // Copying the configuration leaves the base context's own configuration untouched.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return new IxrizaContextWrapper(context.createConfigurationContext(configuration));
    }
}
