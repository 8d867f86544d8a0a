/*
 * Lazily created Glide wrapper that holds an application context. downloadWithSync chooses a
 * bitmap load or a file load by type and blocks until Glide has the result.
 */
package com.ixriza.sdk.component.imageloader;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Image loading for the SDK, on Glide. getInstance is called once from the Application with the
 * application context.
 */
public class IxriZaImageLoader {
    /**
     * downloadWithSync result types: a decoded android.graphics.Bitmap, or the java.io.File of the
     * downloaded source in Glide's disk cache.
     */
    public static final int TYPE_BITMAP = 2;
    public static final int TYPE_FILE = 4;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built loader.
     */
    private static volatile IxriZaImageLoader instance;

    private final Context appContext;

    private IxriZaImageLoader(Context context) {
        // Keeps the application context so the singleton never holds an Activity; the given
        // context is used only when it has no application context.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The first caller's context wins; once the instance exists, later contexts are ignored.
     */
    public static IxriZaImageLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (IxriZaImageLoader.class) {
                if (instance == null) {
                    instance = new IxriZaImageLoader(context);
                }
            }
        }
        return instance;
    }

    /**
     * Loads url (String, Uri, File…) and blocks until it is done, so it must not run on the main
     * thread. Throws what the load throws (ExecutionException on a failed download).
     */
    public Object downloadWithSync(int type, Context context, Object url) throws Exception {
        // A null context falls back to the stored one, and an application context keeps the load
        // independent of any screen.
        RequestManager requestManager = Glide.with(context != null ? context.getApplicationContext() : appContext);
        switch (type) {
            case TYPE_BITMAP:
                // submit() with no size loads at the source's own size, and get() blocks until
                // decoding ends.
                return requestManager.asBitmap().load(url).submit().get();
            case TYPE_FILE:
                return requestManager.download(url).submit().get();
            default:
                // Any other type, such as 3, throws instead of guessing a result kind.
                throw new IllegalArgumentException("unknown download type: " + type);
        }
    }
}
