package com.lorratec.streamzz;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Before
    public void setUp() throws Exception {
        Panel.start();
        // The flag is static, so it is cleared here; a value left by an earlier test would make
        // leaving start MainActivity again.
        SettingsActivity.settingsChanged = false;
    }

    private SettingsActivity open() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        // Runs what the activity posted while starting, such as the toast and finish checked when
        // no data is loaded.
        ShadowLooper.idleMainLooper();
        return settings;
    }

    private PreferenceFragment preferences(SettingsActivity settings) {
        // The preferences sit in a framework PreferenceFragment in the content view, so they are
        // found through getFragmentManager, not the support one.
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void listsCategoriesShowsPlayerAndRestartsMainAfterALockChange() throws Exception {
        // Launching MainActivity first fills SolidIPTV with the panel's categories, which the
        // settings lists are built from.
        MainActivity main = Panel.launch();
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString(main.getString(R.string.key_default_player), "4").commit();
        SettingsActivity settings = open();
        PreferenceFragment fragment = preferences(settings);
        MultiSelectListPreference lock = (MultiSelectListPreference) fragment.findPreference(settings.getString(R.string.key_category_lock));
        assertArrayEquals(new CharSequence[]{"News", "Sports", "Kids"}, lock.getEntries());
        // Entries are category names and entry values their ids, so News is 1, Sports 2 and Kids
        // 3.
        assertArrayEquals(new CharSequence[]{"1", "2", "3"}, lock.getEntryValues());
        ListPreference firstTab = (ListPreference) fragment.findPreference(settings.getString(R.string.key_first_tab));
        // The first-tab list puts None ahead of the categories.
        assertArrayEquals(new CharSequence[]{"None", "News", "Sports", "Kids"}, firstTab.getEntries());
        // Calling the listener with "2" must be accepted, set the summary to Sports, the name for
        // id 2, and write one Analytics log line.
        assertTrue(firstTab.getOnPreferenceChangeListener().onPreferenceChange(firstTab, "2"));
        assertEquals("Sports", firstTab.getSummary());
        assertEquals("FavTab Set {name=Sports}", ShadowLog.getLogsForTag("Analytics").get(0).msg);
        // The stored value "4" is expected to read as VLC Player.
        assertEquals("VLC Player", fragment.findPreference(settings.getString(R.string.key_default_player)).getSummary());

        Set<String> locked = new HashSet<>(Collections.singletonList("1"));
        assertTrue(lock.getOnPreferenceChangeListener().onPreferenceChange(lock, locked));
        // The listener was called by hand rather than through the preference, so setValues stores
        // the new lock on News (id 1) here.
        lock.setValues(locked);
        // Home and Back are each expected to start MainActivity; the two Intents must carry the
        // same flags, FLAG_ACTIVITY_CLEAR_TOP among them.
        settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        settings.onBackPressed();
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(restart.getFlags(), shadowOf(settings).getNextStartedActivity().getFlags());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // The screen opened from the restart Intent still shows all three tabs, and with News
        // locked the lock layout is visible.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        Panel.waitForTabs(restarted, "News", "Sports", "Kids");
        assertEquals(View.VISIBLE, restarted.findViewById(R.id.relativelayout_lock).getVisibility());
    }

    @Test
    public void leavingWithoutChangeFinishes() throws Exception {
        Panel.launch();
        SettingsActivity settings = open();
        // With settingsChanged false, Back only finishes and starts nothing.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        assertEquals(null, shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void withoutDataSaysSoAndCloses() {
        // No MainActivity ran, so SolidIPTV holds only the empty lists Panel.start set, and the
        // screen toasts and finishes.
        SettingsActivity settings = open();
        assertEquals("no data available", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
    }
}
