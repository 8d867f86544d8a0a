package com.google.android.vending.expansion.zipfile;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the Play expansion zip library's APKExpansionSupport: finds the app's main
 * expansion file, &lt;obb dir&gt;/main.&lt;version&gt;.&lt;package&gt;.obb.
 */
public class APKExpansionSupport {

    /**
     * The main expansion zip of that version, or null when it is not on the device.
     */
    public static ZipResourceFile getAPKExpansionZipFile(Context context, int mainVersion, int patchVersion) throws IOException {
        // patchVersion is ignored in this stub, while the library also adds the patch file's
        // entries.
        File main = new File(context.getObbDir(), "main." + mainVersion + "." + context.getPackageName() + ".obb");
        return main.isFile() ? new ZipResourceFile(main.getPath()) : null;
    }
}
