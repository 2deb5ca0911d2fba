/*
 * Static fields hold the lists and the panel's answer for the process, so every screen reads the
 * same objects without passing them. The request queue is made on first use and then shared.
 */
package com.lorratec.streamzz;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

/**
 * The state the screens share: the loaded lists, the panel's answer and the request queue.
 */
public class SolidIPTV {
    public static List<Channel> channels = new ArrayList<>();
    public static List<Category> categories = new ArrayList<>();
    public static List<Channel> liveChannels = new ArrayList<>();
    public static List<Channel> vodChannels = new ArrayList<>();
    public static List<Integer> unlockedCategoryIds = new ArrayList<>();
    /**
     * MainActivity sets this to null when the mode changes, which makes the next list screen fetch
     * again.
     */
    public static String currentLink;
    public static UserInfo userInfo;
    public static ServerInfo serverInfo;
    private static RequestQueue requestQueue;

    /**
     * Built once from the first context given; later calls return the same queue and ignore their
     * context.
     */
    public static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context);
        return requestQueue;
    }
}
