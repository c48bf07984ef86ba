/* Stand-in for the older ExoPlayer 2 API that ExoPlayerService calls; see README. */
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class Util {

    /** The name, the app's version name and the Android release. */
    public static String getUserAgent(Context context, String name) {
        String version;
        try {
            version = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "?";
        }
        // This omits the library version that ExoPlayer appends.
        return name + "/" + version + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
