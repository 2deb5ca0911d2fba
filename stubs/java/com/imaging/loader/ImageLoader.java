/*
 * Stand-in for the image loader the code names: Picasso does the work.
 */
package com.imaging.loader;

import android.content.Context;

import com.squareup.picasso.Picasso;

public class ImageLoader {
    public static Picasso with(Context context) {
        return Picasso.with(context);
    }
}
