/*
 * Shows live channels as swipeable tabs, one page per category, in a grid or a list chosen by the
 * "isGrid" argument. onCreateView builds a CategoryPagerAdapter whose pages are
 * CategoryChannelsFragment instances, and each page keeps only the SolidIPTV.liveChannels of the
 * category at its page index. selectFirstTab then opens the page of the category saved in
 * preferences. The options menu adds a search view whose suggestions come from live channel names,
 * and submitting or picking one replaces the fragment holder with a FavouriteFragment. Channel
 * clicks reach the host activity through the static selectChannel, and locked categories ask for a
 * password before their channels are shown.
 */
package com.lorratec.streamzz;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tracking.analytics.events.Analytics;
import com.tracking.analytics.events.AnalyticsEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CategoryTabsFragment extends Fragment {

    /**
     * Static, so the nested CategoryChannelsFragment can reach the host through selectChannel
     * without a reference to this instance. It is shared by all instances: onAttach sets it and
     * onDetach of any instance clears it for all.
     */
    private static OnChannelSelectedListener listener;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Read from the "isGrid" argument in onCreateView, true when the argument is absent, and read
     * again in onPrepareOptionsMenu to mark the current layout.
     */
    private boolean isGrid = true;

    /**
     * Created in onCreateOptionsMenu and given a new cursor by updateSuggestions; it is null until
     * the menu has been built.
     */
    private SimpleCursorAdapter suggestionAdapter;

    public CategoryTabsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container,
                false);

        viewPager = (ViewPager) rootView.findViewById(R.id.container);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        // getArguments() must not be null here, so the fragment has to be created with an
        // arguments Bundle, even one without "isGrid".
        isGrid = getArguments().getBoolean("isGrid", true);
        if (isGrid) {
            setupGridTabs();
        } else {
            setupListTabs();
        }

        // The pager has one page per entry in SolidIPTV.categories, so zero tabs means the
        // category list is empty, and the message is shown in place of an empty pager.
        if (tabLayout.getTabCount() == 0) {
            TextView emptyText = (TextView) rootView
                    .findViewById(R.id.textview_1);
            emptyText
                    .setText("No channels available!\nPlease contact your service provider");
            emptyText.setVisibility(View.VISIBLE);
        }

        // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu are never called for
        // this fragment, so the search view and the layout items would not appear.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // All three items come from R.menu.fragment_main, which onCreateOptionsMenu inflates; if
        // any is missing from that menu, findItem returns null and the calls below throw.
        MenuItem actionListMenuItem = menu.findItem(R.id.action_list);
        MenuItem actionGridMenuItem = menu.findItem(R.id.action_grid);
        MenuItem actionLayoutMenuItem = menu.findItem(R.id.action_layout);
        // Only the checked item and the icon follow isGrid; nothing in this method switches the
        // layout.
        if (isGrid) {
            actionGridMenuItem.setChecked(true);
            actionLayoutMenuItem.setIcon(R.drawable.ic_apps_selector);
        } else {
            actionListMenuItem.setChecked(true);
            actionLayoutMenuItem.setIcon(R.drawable.ic_list_selector);
        }
    }

    @Override
    public void onCreateOptionsMenu(
            Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_main, menu);

        // The search item's action view must be the support SearchView, or this cast fails.
        final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();


        // Binds the "channelName" column of each suggestion row to R.id.text1 in search_list_item;
        // the cursor starts as null and is supplied later by updateSuggestions.
        String[] from = {"channelName"};
        int[] to = {R.id.text1};
        suggestionAdapter = new SimpleCursorAdapter(getActivity(), R.layout.search_list_item, null, from, to, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        searchView.setSuggestionsAdapter(suggestionAdapter);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // This listener is responsible for what happens when you press enter
            @Override
            public boolean onQueryTextSubmit(String s) {
                // The results fragment gets the raw query text under "query", and the back stack
                // entry lets Back return to the tabs. Returning true marks the submit as handled,
                // so SearchView does not fire its own search intent.
                FavouriteFragment listFragment = new FavouriteFragment();
                Bundle listQueryBundle = new Bundle();
                listQueryBundle.putString("query", s);
                listFragment.setArguments(listQueryBundle);
                getFragmentManager().beginTransaction()
                        .replace(R.id.fragment_holder, listFragment).addToBackStack(null)
                        .commit();
                return true;
            }

            // This listener is responsible for what happens when you press key during typing
            @Override
            public boolean onQueryTextChange(String s) {
                // Suggestions refresh only from the third character on: typing "ab" changes
                // nothing and leaves any earlier suggestions on screen. Returning false keeps the
                // SearchView's own handling in place, including showing the suggestion list.
                if (s.length() > 2) {
                    updateSuggestions(s);
                }
                return false;
            }
        });

        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int i) {
                return false;
            }

            // This listener is responsible for what happens when you click any search suggestion that appears when you start typing
            @Override
            public boolean onSuggestionClick(int i) {
                // Column 2 is SUGGEST_COLUMN_INTENT_DATA, which updateSuggestions fills with the
                // channel id, so the opened fragment gets the id under "cid" rather than the
                // channel name.
                Cursor cursor = (MatrixCursor) suggestionAdapter.getItem(i);
                int channelNo = cursor.getInt(2);

                FavouriteFragment listFragment = new FavouriteFragment();
                Bundle listQueryBundle = new Bundle();
                listQueryBundle.putInt("cid", channelNo);
                listFragment.setArguments(listQueryBundle);
                getFragmentManager().beginTransaction()
                        .replace(R.id.fragment_holder, listFragment).addToBackStack(null)
                        .commit();
                return false;
            }
        });
    }

    /**
     * Rebuilds the suggestion cursor by matching the query as a case-insensitive substring of
     * every live channel name. For the query "spo", "Sports HD" matches because "SPORTS HD"
     * contains "SPO". When SolidIPTV.liveChannels is null, the adapter keeps its current cursor.
     */
    private void updateSuggestions(String query) {
        if (SolidIPTV.liveChannels != null) {
            // CursorAdapter requires an "_id" column, so the channel id fills that column as well
            // as the intent data column that onSuggestionClick reads back.
            final MatrixCursor matrixCursor = new MatrixCursor(new String[]{"_id", "channelName", SearchManager.SUGGEST_COLUMN_INTENT_DATA});
            for (int i = 0; i < SolidIPTV.liveChannels.size(); i++) {
                Channel channel = SolidIPTV.liveChannels.get(i);
                String channelName = channel.getName();
                int channelNo = channel.getId();
                if (channelName.toUpperCase().contains(query.toUpperCase())) {
                    matrixCursor.addRow(new Object[]{channelNo, channelName, channelNo});
                }
            }
            // changeCursor closes the previous cursor, so from here on each rebuilt cursor is
            // owned by the adapter.
            suggestionAdapter.changeCursor(matrixCursor);
        }
    }

    /**
     * Uses the child fragment manager because the pages are fragments nested inside this one.
     * selectFirstTab must run after setAdapter because it reads the adapter's page titles.
     */
    private void setupGridTabs() {
        CategoryPagerAdapter adapter = new CategoryPagerAdapter(getChildFragmentManager(),
                true);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        selectFirstTab();
    }

    /**
     * Same as setupGridTabs, but the pages are built in list layout.
     */
    private void setupListTabs() {
        CategoryPagerAdapter adapter = new CategoryPagerAdapter(getChildFragmentManager(),
                false);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        selectFirstTab();
    }

    /**
     * Opens the page of the category whose id is saved under key_first_tab. The saved id is first
     * matched to a category name, then the name is matched to a page title. For a saved "7" and
     * categories [3 "News", 7 "Sports"], the title "Sports" is found at page 1 and the pager moves
     * there. If no page title equals the looked-up name, setCurrentItem is never called.
     */
    private void selectFirstTab() {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        String firstTabKey = getString(R.string.key_first_tab);
        String firstTabID = preferences.getString(firstTabKey, null);

        int firstTabIdValue = -1;
        // The preference is stored as a string, and a value that is not a whole number makes
        // parseInt throw NumberFormatException.
        if (firstTabID != null)
            firstTabIdValue = Integer.parseInt(firstTabID);

        // Selecting the initial page
        String firstCategoryName = "";
        for (int i = 0; i < SolidIPTV.categories.size(); i++) {
            Category tempCategory = SolidIPTV.categories.get(i);
            if (tempCategory.getId() == firstTabIdValue) {
                firstCategoryName = tempCategory.getName();
                break;
            }
        }
        for (int count = 0; count < viewPager.getAdapter().getCount(); count++) {
            CharSequence categoryName = viewPager.getAdapter().getPageTitle(count);
            // Titles come from CategoryPagerAdapter.getPageTitle, which returns the category name,
            // so two categories with the same name both resolve to the first such page.
            if (categoryName.equals(firstCategoryName)) {
                viewPager.setCurrentItem(count);
                break;
            }
        }
    }

    /**
     * Shows the channels of one category.
     */
    public static class CategoryChannelsFragment extends Fragment {
        /**
         * Argument key for the page index, which also serves as the index into
         * SolidIPTV.categories.
         */
        private static final String SECTION_NUMBER_KEY = "section_number";

        /**
         * Kept so that the favourite dialog can redraw the shown rows after it changes the stored
         * set.
         */
        private ChannelAdapter channelAdapter;

        private SharedPreferences preferences;

        /**
         * Returns a new instance of this fragment for the given section number.
         */
        static CategoryChannelsFragment newInstance(int sectionNumber,
                                                    boolean grid) {
            // Values go into the arguments Bundle, which Android keeps when it recreates the
            // fragment, rather than into fields.
            CategoryChannelsFragment fragment = new CategoryChannelsFragment();
            Bundle args = new Bundle();
            args.putInt(SECTION_NUMBER_KEY, sectionNumber);
            args.putBoolean("isGrid", grid);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_placeholder,
                    container, false);

            // No default is needed because newInstance always stores "isGrid"; a missing key would
            // read as false, which selects the list layout.
            boolean grid = getArguments().getBoolean("isGrid");

            final GridView gridView = (GridView) rootView
                    .findViewById(R.id.gridview_channels);
            final ListView listView = (ListView) rootView
                    .findViewById(R.id.listview_channels);

            int sectionNumber = getArguments().getInt(SECTION_NUMBER_KEY);

            final List<Channel> channels = new ArrayList<>();
            // sectionNumber must be a valid index into SolidIPTV.categories. Only live channels
            // whose category id equals this category's id are kept, in their original order.
            int categoryId = SolidIPTV.categories.get(sectionNumber).getId();
            if (SolidIPTV.liveChannels != null) {
                for (int i = 0; i < SolidIPTV.liveChannels.size(); i++) {
                    Channel tempChannel = SolidIPTV.liveChannels.get(i);
                    if (tempChannel.getCategoryId() == categoryId) {
                        channels.add(tempChannel);
                    }
                }
            }

            // Assigned before the listeners are built, because the long-click handler and
            // showFavouriteDialog read favourites through this field.
            preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

            final AdapterView.OnItemClickListener channelClickListener = new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // position indexes channels, the same list the adapter was given, so a valid
                    // position maps straight to its channel.
                    if (position < 0) {
                        Toast.makeText(getActivity(), "please restart app",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        final Channel channel = channels.get(position);
                        selectChannel(channel);
                    }
                }
            };

            final AdapterView.OnItemLongClickListener channelLongClickListener = new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view,
                                               int position, long id) {
                    // Reads the stored favourite ids afresh on each long click. Ids are kept as
                    // strings, so the int id is turned into text before the lookup. Returning true
                    // consumes the long press, so no normal click follows it.
                    Channel channel = channels.get(position);
                    String channelId = "" + channel.getId();
                    Set<String> favouriteChannelIds = new HashSet<>(
                            preferences.getStringSet(
                                    getString(R.string.key_favourite_channel_ids),
                                    new HashSet<String>()));
                    boolean isFavourite = favouriteChannelIds
                            .contains(channelId);
                    showFavouriteDialog(channel, isFavourite);
                    return true;
                }
            };

            // Both views exist in the layout. Only the chosen one is shown and given the adapter
            // and listeners, while the other is set to GONE so it takes no space.
            if (grid) {
                listView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                channelAdapter = new ChannelAdapter(getActivity(),
                        channels, R.layout.channel_grid_item_layout, true, false);
                gridView.setAdapter(channelAdapter);
                gridView.setOnItemClickListener(channelClickListener);
                gridView.setOnItemLongClickListener(channelLongClickListener);
            } else {
                gridView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                channelAdapter = new ChannelAdapter(getActivity(),
                        channels, R.layout.channel_list_item_layout, true, false);
                listView.setAdapter(channelAdapter);
                listView.setOnItemClickListener(channelClickListener);
                listView.setOnItemLongClickListener(channelLongClickListener);
            }

            preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

            // Locked categories are stored as a set of id strings. Until one has been saved, the
            // set comes from the default_locked_category_values resource array.
            Set<String> lockedCategoryIds = preferences.getStringSet(
                    getString(R.string.key_category_lock), new HashSet<>(
                            Arrays.asList(getResources().getStringArray(
                                    R.array.default_locked_category_values))));
            final Category category = SolidIPTV.categories.get(sectionNumber);
            String categoryIdText = category.getId() + "";
            // A locked category stays hidden only until SolidIPTV.unlockedCategoryIds holds its
            // id, which showLock adds on a correct password. While the set keeps that id, every
            // later page built for the category skips the lock.
            if (lockedCategoryIds.contains(categoryIdText)) {
                if (!SolidIPTV.unlockedCategoryIds.contains(category.getId())) {
                    // Passes whichever view was made visible above, so showLock hides that view
                    // and later restores the same one.
                    showLock(this, rootView, grid ? gridView : listView, category);
                }
            }
            return rootView;
        }

        /**
         * Shows the lock instead of a locked category's channels. The unlock button asks for the
         * password; the right one shows the channels and records the category as unlocked. The
         * category tabs of ChannelListFragment use it too.
         */
        static void showLock(final Fragment fragment, View rootView, final View channelsView, final Category category) {
            final RelativeLayout lockLayout = (RelativeLayout) rootView
                    .findViewById(R.id.relativelayout_lock);
            // Taken from the passed fragment because this method is static and has no context of
            // its own.
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
            lockLayout.setVisibility(View.VISIBLE);
            channelsView.setVisibility(View.GONE);
            Button unlockButton = (Button) rootView
                    .findViewById(R.id.button_unlock);
            unlockButton.requestFocus();
            unlockButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The dialog's view comes from input_alert_layout, which must contain
                    // R.id.edittext_1 for the lookup in the Ok handler.
                    new AlertDialog.Builder(fragment.getActivity())
                            .setTitle("Authentication Required")
                            .setMessage(
                                    "Please enter password to unlock this category")
                            .setView(R.layout.input_alert_layout)
                            .setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            Dialog d = (Dialog) dialog;
                                            EditText editText = (EditText) d
                                                    .findViewById(R.id.edittext_1);
                                            String enteredPassword = editText.getText()
                                                    .toString().trim();
                                            // Input is trimmed first, so a password of only spaces
                                            // counts as empty. It is then compared with the
                                            // password saved under key_password, falling back to
                                            // the default_password resource when none has been
                                            // saved.
                                            if (enteredPassword.isEmpty()) {
                                                Toast.makeText(fragment.getActivity(),
                                                        R.string.no_password_entered,
                                                        Toast.LENGTH_SHORT).show();
                                            } else if (enteredPassword
                                                    .equals(preferences.getString(
                                                            fragment.getString(R.string.key_password),
                                                            fragment.getString(R.string.default_password)))) {
                                                // The id is recorded first so that later pages of
                                                // this category skip the lock. The views are then
                                                // swapped in place without rebuilding the page.
                                                SolidIPTV.unlockedCategoryIds.add(category.getId());
                                                lockLayout.setVisibility(View.GONE);
                                                channelsView.setVisibility(View.VISIBLE);
                                            } else {
                                                Toast.makeText(fragment.getActivity(),
                                                        R.string.invalid_password,
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }).setNegativeButton("Cancel", null).show();
                }
            });
        }

        /**
         * Asks whether to add or remove the channel, depending on isFavourite, and on Yes writes
         * the changed id set back. The set is copied from preferences when the dialog is built,
         * because the set that getStringSet returns must not be changed in place.
         */
        private void showFavouriteDialog(final Channel channel, final boolean isFavourite) {
            final Set<String> favouriteChannelIds = new HashSet<>(preferences.getStringSet(getString(R.string.key_favourite_channel_ids), new HashSet<String>()));
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            if (isFavourite) {
                builder.setTitle("Remove From Favourites")
                        .setMessage("Do you want to remove " + channel.getName() + " from your favourites?")
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        favouriteChannelIds.remove("" + channel.getId());
                                        // apply updates the in-memory preferences at once and
                                        // writes to disk in the background. The adapter is then
                                        // told to redraw its rows, and the analytics event records
                                        // the channel name.
                                        preferences.edit().putStringSet(getString(R.string.key_favourite_channel_ids), favouriteChannelIds).apply();
                                        channelAdapter.notifyDataSetChanged();
                                        Toast.makeText(getActivity(), "Channel removed successfully from favourites", Toast.LENGTH_SHORT).show();
                                        Analytics.getInstance().logEvent(new AnalyticsEvent("Favourite Removed").putAttribute("name", channel.getName()));
                                    }
                                }).setNegativeButton("No", null);
            } else {
                builder.setTitle("Add To Favourites")
                        .setMessage("Do you want to add " + channel.getName() + " to your favourites?")
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Adding an id that is already present leaves the HashSet
                                        // unchanged.
                                        favouriteChannelIds.add("" + channel.getId());
                                        preferences.edit().putStringSet(getString(R.string.key_favourite_channel_ids), favouriteChannelIds).apply();
                                        channelAdapter.notifyDataSetChanged();
                                        Toast.makeText(getActivity(), "Channel added successfully to favourites", Toast.LENGTH_SHORT).show();
                                        Analytics.getInstance().logEvent(new AnalyticsEvent("Favourite Added").putAttribute("name", channel.getName()));
                                    }
                                }).setNegativeButton("No", null);
            }
            builder.show();
        }
    }

    /**
     * Inner class built by setupGridTabs or setupListTabs, with the page index equal to the
     * category index. FragmentPagerAdapter keeps each created page in the child fragment manager
     * and calls getItem only for positions that have no page yet, so grid is fixed for the life of
     * the adapter.
     */
    public class CategoryPagerAdapter extends FragmentPagerAdapter {
        boolean grid;

        CategoryPagerAdapter(FragmentManager fm, boolean grid) {
            super(fm);
            this.grid = grid;
        }

        // Fragment for the given page
        @Override
        public Fragment getItem(int position) {
            // position is passed on as the section number, which the page uses as its index into
            // SolidIPTV.categories.
            return CategoryChannelsFragment.newInstance(position, this.grid);
        }

        // One page per category
        @Override
        public int getCount() {
            return SolidIPTV.categories.size();
        }

        // Title of the given page
        @Override
        public CharSequence getPageTitle(int position) {
            return SolidIPTV.categories.get(position).getName();
        }

    }

    /**
     * Forwards the channel to the host activity. When no instance is attached, the listener is
     * null and the call does nothing.
     */
    public static void selectChannel(Channel channel) {
        if (listener != null)
            listener.onChannelSelected(channel);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The context this fragment attaches to must implement OnChannelSelectedListener;
        // otherwise attaching fails with a RuntimeException that names the context.
        if (!(context instanceof OnChannelSelectedListener))
            throw new RuntimeException(context.toString()
                    + " must implement OnChannelSelectedListener");

        listener = (OnChannelSelectedListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the static reference keeps selectChannel from calling into a detached host.
        listener = null;
    }
}
