package com.lorratec.streamzz;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import panel.PanelServer;

/**
 * Test helper: the panel stand-in on the port of the app's panel link, and a fresh shared state.
 */
class Panel {
    private static boolean started;

    /** Starts the panel stand-in once per test run and clears what SolidIPTV holds. */
    static void start() throws Exception {
        if (!started) {
            int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.panel_link)).getPort();
            PanelServer.start(port, PanelServer.DATA_FILE);
            started = true;
        }
        SolidIPTV.channels = new ArrayList<>();
        SolidIPTV.categories = new ArrayList<>();
        SolidIPTV.liveChannels = new ArrayList<>();
        SolidIPTV.vodChannels = new ArrayList<>();
        SolidIPTV.unlockedCategoryIds = new ArrayList<>();
        SolidIPTV.currentLink = null;
        SolidIPTV.userInfo = null;
        SolidIPTV.serverInfo = null;
    }

    /** The texts of the TextViews in the view, in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** Runs the main looper until the condition holds, as requests and tasks end on other threads. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.call())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
