/*
 * Stand-in for Vitamio's MediaController: keeps the title it is given.
 */
package io.vov.vitamio.widget;

import android.content.Context;

public class MediaController {
    private String fileName;

    public MediaController(Context context) {
    }

    public void setFileName(String name) {
        fileName = name;
    }
}
