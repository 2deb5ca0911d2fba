package com.lorratec.streamzz;

import android.content.Context;
import android.content.Intent;

public class NameUtils {
    /**
     * The display form of a channel name as the panel sends it.
     */
    public static String formatName(String name) {
        // Only trims surrounding whitespace. A null name throws NullPointerException.
        return name.trim();
    }

    public static void openSettings(Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }
}
