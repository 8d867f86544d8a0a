package com.ixriza.host;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Part of the start as a device runs it: Android creates the content providers that the manifest
 * declares when the app's process starts, and libraries start themselves from theirs (the Facebook
 * SDK's FacebookInitProvider). Robolectric creates a declared provider only when a resolver first
 * asks for it, so the host creates them before the launcher activity.
 */
public final class ManifestProviders {

    private ManifestProviders() {
    }

    public static void install() {
        try {
            Context app = RuntimeEnvironment.getApplication();
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers == null ? new ProviderInfo[0] : info.providers) {
                // Android creates the manifest's providers before the application's onCreate. Here
                // the application already exists when they are created, so its onCreate cannot
                // rely on them.
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                        .create(provider);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
