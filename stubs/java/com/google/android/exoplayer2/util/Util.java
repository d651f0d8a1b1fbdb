/*
 * Stand-in for ExoPlayer 2, a video renderer that is not served by the registries here and is not
 * rebuilt: only the members the app calls, so that its player screen runs.
 */
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

public final class Util {
    public static String getUserAgent(Context context, String applicationName) {
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
