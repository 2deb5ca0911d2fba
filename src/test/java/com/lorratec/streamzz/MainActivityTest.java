package com.lorratec.streamzz;

import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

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
        Panel.waitForTabs(activity, "News", "Sports", "Kids");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gridview_channels).getVisibility());
        assertEquals(Arrays.asList("World News 24", "City News", "Business Today"), Panel.shown(activity));
    }

    @Test
    public void menuOpensMoviesFavouritesLiveTvAndSettings() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putStringSet(activity.getString(R.string.key_favourite_channel_ids), new HashSet<>(Arrays.asList("4", "103"))).commit();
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

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void layoutItemsReopenTheScreenInTheOtherLayout() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_list);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_holder) instanceof CategoryTabsFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.listview_channels).getVisibility());
        assertEquals(Arrays.asList("World News 24", "City News", "Business Today"), Panel.shown(activity));

        shadowOf(activity).clickMenuItem(R.id.action_movies);
        Panel.waitForTabs(activity, "Action Movies", "Comedy Movies");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.listview_channels).getVisibility());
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
}
