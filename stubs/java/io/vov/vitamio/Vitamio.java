/*
 * Stand-in for Vitamio, a native video decoder whose device libraries cannot run on the JVM. The
 * stand-in plays through android.media.MediaPlayer, so there is nothing to initialise.
 */
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {
    public static boolean isInitialized(Context context) {
        return true;
    }
}
