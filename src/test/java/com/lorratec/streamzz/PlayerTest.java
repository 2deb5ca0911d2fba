/*
 * Robolectric tests of what tapping a channel in MainActivity leads to. With no stored default
 * player, a chooser dialog lists players in a grid: its positive button keeps the pick under the
 * default-player preference, and its negative one launches the player once. A stored default skips
 * the chooser, and a player the package manager lacks brings an install prompt. Each test reads
 * the outcome from the Intent or dialog the shadows recorded last, and the assertions expect the
 * first channel to be World News 24 at the panel's demo live address.
 */
package com.lorratec.streamzz;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private MainActivity activity;
    private SharedPreferences preferences;
    private String playerKey;

    /**
     * Panel.launch waits for tabs, so the channel grid has data before any test taps it; the
     * preference key comes from the same string resource the app's setting uses.
     */
    @Before
    public void setUp() throws Exception {
        Panel.start();
        activity = Panel.launch();
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        playerKey = activity.getString(R.string.key_default_player);
    }

    /** Taps the first channel, picks the player at this position in the chooser and presses a button. */
    private void choose(int position, int button) {
        // Position 0 is the first channel; with no default stored, the tap opens the chooser that
        // the next line reads back.
        Panel.tap(activity, 0, false);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        GridView players = (GridView) chooser.findViewById(R.id.gridview_players);
        // The item view is null, so this depends on the grid's click handling using the position
        // alone.
        players.performItemClick(null, position, position);
        chooser.getButton(button).performClick();
        // Runs the work the button posted, so the started Intent or the next dialog exists before
        // the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void alwaysStoresThePlayerAndPlaysTheLiveAddress() {
        choose(2, AlertDialog.BUTTON_POSITIVE);
        // Picking position 2 is expected to store "3", the value that selects VitamioActivity.
        assertEquals("3", preferences.getString(playerKey, null));
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Player "3" plays in the app's own VitamioActivity, which gets the address, title and
        // user agent as extras.
        assertEquals(VitamioActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://localhost:18089/live/demo/demo/1.ts", started.getStringExtra("path"));
        assertEquals("World News 24", started.getStringExtra("title"));
        assertEquals(activity.getString(R.string.user_agent), started.getStringExtra("user-agent"));
    }

    @Test
    public void justOnceLaunchesWithoutStoringAndClosingLaunchesNothing() {
        PackageInfo mx = new PackageInfo();
        mx.packageName = "com.mxtech.videoplayer.ad";
        // ShadowPackageManager now reports this package as installed, so the player at position 0
        // launches instead of bringing up the install prompt.
        shadowOf(activity.getPackageManager()).installPackage(mx);
        choose(0, AlertDialog.BUTTON_NEGATIVE);
        assertNull(preferences.getString(playerKey, null));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("com.mxtech.videoplayer.ad", started.getPackage());
        // An outside player gets an ACTION_VIEW Intent bound to its package, with the address as
        // the data.
        assertEquals("http://localhost:18089/live/demo/demo/1.ts", started.getDataString());

        // Nothing was stored, so this tap shows the chooser again; dismissing it without a button
        // must start no activity.
        Panel.tap(activity, 0, false);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void moviesPlayTheirContainerAddressWithTheDefaultPlayer() throws Exception {
        // With "3" stored beforehand, the tap skips the chooser and starts VitamioActivity
        // directly.
        preferences.edit().putString(playerKey, "3").commit();
        shadowOf(activity).clickMenuItem(R.id.action_movies);
        // Movie categories come from the panel, so the test waits for their tabs before tapping.
        Panel.waitForTabs(activity, "Action Movies", "Comedy Movies");
        Panel.tap(activity, 1, false);
        // The second movie is expected at its /movie/ address ending in .mkv, not the .ts form
        // that live channels use.
        assertEquals("http://localhost:18089/movie/demo/demo/102.mkv", shadowOf(activity).getNextStartedActivity().getStringExtra("path"));
    }

    @Test
    public void missingPlayerPromptsInstallAndOffersSettingsWhenItIsTheDefault() {
        // Position 3 is a player the package manager lacks, so an install prompt titled Important
        // shows instead of a launch; its neutral button stays hidden while that player is not the
        // default.
        choose(3, AlertDialog.BUTTON_NEGATIVE);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Important", shadowOf(prompt).getTitle().toString());
        assertEquals(View.GONE, prompt.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With "4" stored, the tap skips the chooser and goes straight to the same prompt, now
        // with a visible neutral button that opens SettingsActivity.
        preferences.edit().putString(playerKey, "4").commit();
        Panel.tap(activity, 0, false);
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(prompt.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility() == View.GONE);
        prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
