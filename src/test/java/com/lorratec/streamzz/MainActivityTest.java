/*
 * Robolectric tests of MainActivity against the panel that Panel.start brings up. They cover the
 * start screen, the menu's screens, layout switches and movie search. They also check failures:
 * wrong credentials, an unreachable host and a server that answers HTML. One test leaves a screen
 * before its answer arrives. openList puts a ChannelListFragment in place directly, so any link
 * can be tried without MainActivity's mode bookkeeping.
 */
package com.lorratec.streamzz;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Panel.start();
        activity = Panel.launch();
    }

    @Test
    public void startShowsLiveCategoriesAsTabsAndFirstCategoryInGrid() throws Exception {
        // Between News and Sports the panel's file has an entry whose category id is no number: the rest still load.
        Panel.waitForTabs(activity, "News", "Sports", "Kids");
        // isGrid starts true, so the first screen uses the grid.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gridview_channels).getVisibility());
        assertEquals(Arrays.asList("World News 24", "City News", "Business Today"), Panel.shown(activity));
    }

    @Test
    public void menuOpensMoviesFavouritesLiveTvAndSettings() throws Exception {
        // Stores one live channel, 4, and one movie, 103, so each favourites tab lists one.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putStringSet(activity.getString(R.string.key_favourite_channel_ids), new HashSet<>(Arrays.asList("4", "103"))).commit();
        // Switching from live to vod changes the mode, which clears SolidIPTV.currentLink and
        // makes the list fetch again.
        shadowOf(activity).clickMenuItem(R.id.action_movies);
        Panel.waitForTabs(activity, "Action Movies", "Comedy Movies");
        assertEquals(Arrays.asList("Desert Chase", "Night Raid"), Panel.shown(activity));

        shadowOf(activity).clickMenuItem(R.id.action_favourites);
        Panel.waitForTabs(activity, "Live", "Movies");
        assertEquals(Arrays.asList("Football Live"), Panel.shown(activity));
        Panel.tapTab(activity, "Movies");
        assertEquals(Arrays.asList("Office Mix-Up"), Panel.shown(activity));

        shadowOf(activity).clickMenuItem(R.id.action_live);
        Panel.waitForTabs(activity, "News", "Sports", "Kids");

        // Robolectric records the started intent instead of opening SettingsActivity, so the test
        // reads its component.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void layoutItemsReopenTheScreenInTheOtherLayout() throws Exception {
        // The panel's file lists Business Today (num 3) before World News 24 (num 1): both layouts show num order.
        List<String> grid = Panel.shown(activity);
        assertEquals(Arrays.asList("World News 24", "City News", "Business Today"), grid);
        // A layout switch rebuilds the live screen from the loaded lists, with the same items in
        // the same order.
        shadowOf(activity).clickMenuItem(R.id.action_list);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_holder) instanceof CategoryTabsFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.listview_channels).getVisibility());
        assertEquals(grid, Panel.shown(activity));

        // isGrid lives in the activity, so the Movies screen opens in the list layout chosen
        // before.
        shadowOf(activity).clickMenuItem(R.id.action_movies);
        Panel.waitForTabs(activity, "Action Movies", "Comedy Movies");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.listview_channels).getVisibility());
        // On the vod screen the grid item opens MainFragment rather than the category tabs.
        shadowOf(activity).clickMenuItem(R.id.action_grid);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_holder) instanceof MainFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gridview_channels).getVisibility());
        assertEquals(Arrays.asList("Desert Chase", "Night Raid"), Panel.shown(activity));
    }

    @Test
    public void searchOnMoviesLooksInTheMovies() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_movies);
        Panel.waitForTabs(activity, "Action Movies", "Comedy Movies");
        Panel.search(activity, "night", true);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_holder) instanceof FavouriteFragment);
        assertEquals(Arrays.asList("Night Raid"), Panel.shown(activity));
    }

    /**
     * Mirrors showChannelList's fragment swap with any link and the live mode, leaving
     * SolidIPTV.currentLink as it is.
     */
    private void openList(String link) {
        ChannelListFragment fragment = new ChannelListFragment();
        Bundle args = new Bundle();
        args.putString("link", link);
        args.putString("mode", "live");
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, fragment).commit();
    }

    /**
     * Polls until the newest toast has the text, then resets, so a later wait for the same text
     * needs a new toast.
     */
    private void waitForToast(final String text) throws Exception {
        Panel.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        ShadowToast.reset();
    }

    @Test
    public void wrongCredentialsShowNoChannelsAndAFailedFetchSaysSoAndRunsAgain() throws Exception {
        // Changing the password in the panel link gets an answer with no channels: no tabs, and
        // the empty message.
        openList(activity.getString(R.string.panel_link).replace("password=demo", "password=wrong"));
        Panel.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.textview_1).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(0, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
        assertTrue(((TextView) activity.findViewById(R.id.textview_1)).getText().toString().startsWith("No channels available!"));

        // Port 1 is used where the test expects no server, so the request itself fails and the
        // error toast shows.
        openList("http://localhost:1/panel_api.php");
        waitForToast("Error Fetching Data");

        // Port 0 picks a free loopback port. The server answers 200 with HTML, so the fetch
        // succeeds and only reading the body fails.
        HttpServer notJson = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        notJson.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = "<html>Down for maintenance</html>".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        notJson.start();
        String link = "http://localhost:" + notJson.getAddress().getPort() + "/panel_api.php";
        // The same link is opened twice and each time gives the toast, so a failed answer does not
        // count the link as loaded.
        openList(link);
        waitForToast("Error Fetching Data");
        openList(link);
        waitForToast("Error Fetching Data");
        notJson.stop(0);
    }

    @Test
    public void leavingBeforeTheAnswerArrivesKeepsTheNextScreen() throws Exception {
        // Tasks run at once, so an answer handed to the left screen would build its tabs at the next turn of the looper.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        // Set by the queue once the request ends, whatever its outcome.
        final AtomicBoolean finished = new AtomicBoolean();
        RequestQueue.RequestFinishedListener<Object> listener = new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                finished.set(true);
            }
        };
        SolidIPTV.getRequestQueue(activity).addRequestFinishedListener(listener);
        // The extra parameter makes the link differ from the loaded one, so a new fetch starts.
        openList(activity.getString(R.string.panel_link) + "&again=1");
        // Leaves for the favourites screen at once, before the answer can arrive.
        shadowOf(activity).clickMenuItem(R.id.action_favourites);
        Panel.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return finished.get();
            }
        });
        // The queue is static and shared by all tests, so the listener is taken off again.
        SolidIPTV.getRequestQueue(activity).removeRequestFinishedListener(listener);
        // The favourites tabs are still shown after the answer, so it did not replace the newer
        // screen.
        Panel.waitForTabs(activity, "Live", "Movies");
    }
}
