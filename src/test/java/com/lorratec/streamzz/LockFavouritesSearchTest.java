/*
 * Drives MainActivity under Robolectric against the panel that Panel.start brings up before each
 * test. It covers category locks with the password dialog, favourites kept as stored sets of
 * stream id strings, the favourites screen, search suggestions and results, and the first-tab
 * setting. Preferences are written with commit before the menu action that reads them. The main
 * looper is idled after each confirm click so that work queued by the click runs before the
 * asserts.
 */
package com.lorratec.streamzz;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockFavouritesSearchTest {
    private MainActivity activity;
    private SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        Panel.start();
        activity = Panel.launch();
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * Replaces the whole set stored under the key; commit writes at once, so a screen built next
     * reads the new set.
     */
    private void store(int key, String... values) {
        preferences.edit().putStringSet(activity.getString(key), new HashSet<>(Arrays.asList(values))).commit();
    }

    /**
     * Fills the first text field of the newest dialog and confirms it; the idle lets the resulting
     * toast and view changes happen before the caller checks them.
     */
    private void enterPassword(String password) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edittext_1)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The lock mark of the item at the position of the visible grid. */
    private int lockMark(int position) {
        // getChildAt counts laid-out children, so the idle comes first, and the position equals
        // the adapter position only while the first item is on screen.
        ShadowLooper.idleMainLooper();
        ViewGroup grid = (ViewGroup) activity.findViewById(R.id.gridview_channels);
        return grid.getChildAt(position).findViewById(R.id.imageview_lock).getVisibility();
    }

    @Test
    public void lockedCategoryShowsTheLockUntilTheRightPassword() throws Exception {
        // Locks categories 1 and 2 by id; the first tab, News, is category 1, so it opens locked.
        store(R.string.key_category_lock, "1", "2");
        shadowOf(activity).clickMenuItem(R.id.action_live);
        Panel.waitForTabs(activity, "News", "Sports", "Kids");
        // A locked category shows the lock cover in place of the grid.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relativelayout_lock).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.gridview_channels).getVisibility());
        // The list layout rebuilds the tabs from the same stored lock set, so the cover stays and
        // the list is hidden.
        shadowOf(activity).clickMenuItem(R.id.action_list);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relativelayout_lock).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.listview_channels).getVisibility());

        activity.findViewById(R.id.button_unlock).performClick();
        // An empty password gives its own toast, apart from a wrong one, and neither removes the
        // cover.
        enterPassword("");
        assertEquals(activity.getString(R.string.no_password_entered), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.button_unlock).performClick();
        enterPassword("wrong");
        assertEquals(activity.getString(R.string.invalid_password), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relativelayout_lock).getVisibility());
        activity.findViewById(R.id.button_unlock).performClick();
        enterPassword(activity.getString(R.string.default_password));
        assertEquals(View.GONE, activity.findViewById(R.id.relativelayout_lock).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.listview_channels).getVisibility());
        // Unlocking adds only the shown category, 1, so Sports, category 2, stays locked.
        assertEquals(Collections.singletonList(1), SolidIPTV.unlockedCategoryIds);

        // A submitted search for "e" spans categories: World News 24 from the unlocked News shows
        // no lock mark, while Football Live from locked Sports still has one.
        Panel.search(activity, "e", true);
        assertEquals("World News 24", Panel.shown(activity).get(0));
        assertEquals(View.GONE, lockMark(0));
        assertEquals("Football Live", Panel.shown(activity).get(3));
        assertEquals(View.VISIBLE, lockMark(3));
    }

    @Test
    public void longPressTogglesAFavourite() {
        // The long press opens an add dialog; confirming stores the second grid item's stream id,
        // 2, as a string and shows its favourite mark.
        String key = activity.getString(R.string.key_favourite_channel_ids);
        Panel.tap(activity, 1, true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singleton("2"), preferences.getStringSet(key, null));
        ViewGroup grid = (ViewGroup) activity.findViewById(R.id.gridview_channels);
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.imageview_favourite).getVisibility());

        // A second long press on a favourite offers removal instead. Confirming leaves an empty
        // set, not a missing key, and hides the mark with INVISIBLE.
        Panel.tap(activity, 1, true);
        assertEquals("Remove From Favourites", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(preferences.getStringSet(key, null).isEmpty());
        assertEquals(View.INVISIBLE, grid.getChildAt(1).findViewById(R.id.imageview_favourite).getVisibility());
    }

    @Test
    public void favouritesScreenListsRemovesAndAsksForLockedOnes() throws Exception {
        // Favourite 4 is Football Live, and its category, 2, is locked, so the favourites screen
        // has a locked item to tap.
        store(R.string.key_favourite_channel_ids, "4");
        store(R.string.key_category_lock, "2");
        shadowOf(activity).clickMenuItem(R.id.action_favourites);
        Panel.waitForTabs(activity, "Live", "Movies");
        assertEquals(Collections.singletonList("Football Live"), Panel.shown(activity));

        // A plain tap on a locked favourite asks for the password before it plays.
        Panel.tap(activity, 0, false);
        assertEquals("Authentication Required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        enterPassword(activity.getString(R.string.default_password));
        assertEquals(activity.getString(R.string.channel_unlocked_successfully), ShadowToast.getTextOfLatestToast());
        // After the unlock, the same tap reaches playing. No default player is stored, so
        // MainActivity shows the player chooser, which is dismissed so that nothing plays.
        Panel.tap(activity, 0, false);
        assertEquals("Choose Player", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // Removing the only favourite from its own screen empties the tab, which then shows the
        // empty message.
        Panel.tap(activity, 0, true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(preferences.getStringSet(activity.getString(R.string.key_favourite_channel_ids), null).isEmpty());
        TextView empty = (TextView) activity.findViewById(R.id.container).findViewById(R.id.textview_1);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertTrue(empty.getText().toString().startsWith("No channels here!"));
    }

    @Test
    public void searchSuggestsSubmitsOpensASuggestionAndSwitchesLayout() throws Exception {
        // Every name that holds "new" also holds "ne", so the empty list for two letters comes
        // from the query's length, not from matching.
        SearchView searchView = Panel.search(activity, "ne", false);
        assertEquals(0, searchView.getSuggestionsAdapter().getCount());
        searchView = Panel.search(activity, "new", false);
        assertEquals(2, searchView.getSuggestionsAdapter().getCount());

        // A submitted search with no match shows the no-results text; back returns to the live
        // category tabs.
        Panel.search(activity, "zzz", true);
        assertEquals("No results found for \"zzz\"", ((TextView) activity.findViewById(R.id.textview_1)).getText().toString());
        activity.onBackPressed();
        Panel.waitForTabs(activity, "News", "Sports", "Kids");

        searchView = Panel.search(activity, "city", false);
        // search_src_text is an internal platform id, so it is looked up by name. Calling the
        // field's item click listener for row 0 acts as a tap on the first suggestion, City News.
        int text = android.content.res.Resources.getSystem().getIdentifier("search_src_text", "id", "android");
        ((AutoCompleteTextView) searchView.findViewById(text)).getOnItemClickListener().onItemClick(null, null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList("City News"), Panel.shown(activity));

        Panel.menu(activity);
        // The search result screen is a FavouriteFragment, so MainActivity leaves it in place and
        // the screen switches its own layout.
        shadowOf(activity).clickMenuItem(R.id.action_list);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.listview_channels).getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_holder) instanceof FavouriteFragment);

        activity.onBackPressed();
        Panel.waitForTabs(activity, "News", "Sports", "Kids");
    }

    @Test
    public void firstTabSettingOpensThatCategory() throws Exception {
        // The value is a category id, not a tab index: "2" opens Sports, and index 2 would be
        // Kids. The grid item rebuilds the tabs so the setting is read.
        preferences.edit().putString(activity.getString(R.string.key_first_tab), "2").commit();
        shadowOf(activity).clickMenuItem(R.id.action_grid);
        assertEquals(Arrays.asList("Football Live", "Tennis Channel"), Panel.shown(activity));
    }
}
