package com.lorratec.streamzz;

import android.app.Activity;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import panel.PanelServer;

/**
 * Test helper: the panel stand-in on the port of the app's panel link, and a fresh shared state.
 */
class Panel {
    /**
     * started is static, so every later test in the run reuses the server the first test started
     * instead of binding the port again.
     */
    private static boolean started;

    /** Starts the panel stand-in once per test run and clears what SolidIPTV holds. */
    static void start() throws Exception {
        if (!started) {
            int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.panel_link)).getPort();
            PanelServer.start(port, PanelServer.DATA_FILE);
            started = true;
        }
        // SolidIPTV keeps its data in static fields that outlive an activity. New empty lists here
        // stop one test from seeing another's channels, and the no-data tests depend on that.
        SolidIPTV.channels = new ArrayList<>();
        SolidIPTV.categories = new ArrayList<>();
        SolidIPTV.liveChannels = new ArrayList<>();
        SolidIPTV.vodChannels = new ArrayList<>();
        SolidIPTV.unlockedCategoryIds = new ArrayList<>();
        SolidIPTV.currentLink = null;
        SolidIPTV.userInfo = null;
        SolidIPTV.serverInfo = null;
    }

    /** Starts MainActivity and waits until its first screen has tabs. */
    static MainActivity launch() throws Exception {
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // setupActivity returns before the panel requests finish, so the tabs only appear after
        // later looper runs.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount() > 0;
            }
        });
        return activity;
    }

    /** Waits until the tabs on screen carry these titles. */
    static void waitForTabs(final Activity activity, final String... titles) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View tabs = activity.findViewById(R.id.tabs);
                // The tabs view can still be missing while the screen loads. The titles must match
                // in this order.
                return tabs != null && texts(tabs).equals(Arrays.asList(titles));
            }
        });
    }

    /** The options menu as the action bar builds it: the activity's items and the fragments'. */
    static Menu menu(Activity activity) {
        // The PopupMenu only supplies an empty Menu. The framework creates the menu before it
        // prepares it, and these two calls keep that order so prepare can act on the created
        // items.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    /** Types the text into the search field of the menu, submitting it or not. */
    static SearchView search(Activity activity, String text, boolean submit) {
        SearchView searchView = (SearchView) menu(activity).findItem(R.id.search).getActionView();
        searchView.setQuery(text, submit);
        // Work that the query listeners post runs only when the main looper idles.
        ShadowLooper.idleMainLooper();
        return searchView;
    }

    /** Taps the tab with this title. */
    static void tapTab(Activity activity, String title) {
        ArrayList<View> found = new ArrayList<>();
        // The match ignores case and also finds a title inside a longer tab text. The first match
        // is tapped, and a missing title throws IndexOutOfBoundsException.
        activity.findViewById(R.id.tabs).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** The grid or the list, whichever shows the channels, once the main looper has run. */
    private static AbsListView channelsView(Activity activity) {
        // The looper idles first so any switch between grid and list has taken place.
        ShadowLooper.idleMainLooper();
        AbsListView view = (AbsListView) activity.findViewById(R.id.gridview_channels);
        return view.getVisibility() == View.VISIBLE ? view : (AbsListView) activity.findViewById(R.id.listview_channels);
    }

    /** The names of the channels the visible grid or list shows. */
    static List<String> shown(Activity activity) {
        AbsListView view = channelsView(activity);
        List<String> names = new ArrayList<>();
        // An unset adapter gives an empty list.
        for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++)
            names.add(((Channel) view.getAdapter().getItem(i)).getName());
        return names;
    }

    /** Taps the item at the position of the visible grid or list, as a user does. */
    static void tap(Activity activity, int position, boolean longPress) {
        AbsListView view = channelsView(activity);
        // Child views are indexed from the first visible position. A position scrolled out of view
        // gives a null item.
        View item = view.getChildAt(position - view.getFirstVisiblePosition());
        if (longPress)
            view.getOnItemLongClickListener().onItemLongClick(view, item, position, position);
        else
            view.performItemClick(item, position, position);
        ShadowLooper.idleMainLooper();
    }

    /** The texts of the TextViews in the view, in order. */
    static List<String> texts(View view) {
        // Depth-first order, so nested labels come out in the order they are laid out.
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
        // Deadline of 10 s. The condition is checked after each idle, and the 20 ms sleep gives
        // request threads time to post their results.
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
