/*
 * Builds the channel browser screen: one tab per category in SolidIPTV.categories, each holding a
 * ChannelSectionFragment that filters SolidIPTV.channels by category id and shows them as a grid
 * or a list according to the "isGrid" argument. The search action fills a suggestion dropdown from
 * channel names once more than two characters are typed. A submitted query or a tapped suggestion
 * replaces the fragment_holder container with a FavouriteFragment and pushes that change on the
 * back stack. Channel taps reach the host through the static dispatchChannelSelected, and long
 * presses add or remove a channel id in a string set held in default shared preferences.
 */
package com.lorratec.streamzz;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MainFragment extends Fragment {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Grid or list mode, read once from the arguments in onCreateView with true as the default,
     * and read again by onPrepareOptionsMenu to mark the matching menu item.
     */
    private boolean isGrid;
    /**
     * Created in onCreateOptionsMenu with no cursor. updateSuggestions swaps in a new cursor on
     * each qualifying keystroke, and onSuggestionClick reads rows back from it.
     */
    private android.support.v4.widget.SimpleCursorAdapter suggestionsAdapter;
    /**
     * Static, so every instance and the static dispatchChannelSelected share the one host set in
     * onAttach. It is null before attach and after detach, and taps made then are dropped.
     */
    private static OnChannelSelectedListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_main, container, false);

        viewPager = (ViewPager) view.findViewById(R.id.container);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // getArguments() must be non-null, so this fragment has to be created with an argument
        // Bundle.
        isGrid = getArguments().getBoolean("isGrid", true);
        if (isGrid) {
            showGridTabs();
        } else {
            showListTabs();
        }

        // The tab count follows SolidIPTV.categories.size() through the pager adapter, so an empty
        // category list leaves no tabs and shows the placeholder message instead.
        if (tabLayout.getTabCount() == 0) {
            TextView textView = (TextView) view.findViewById(R.id.textview_1);
            textView.setText("No movies available!\nPlease contact your service provider");
            textView.setVisibility(View.VISIBLE);
        }
        // Without this call the options-menu callbacks below are never invoked for this fragment.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem listMenu = menu.findItem(R.id.action_list);
        MenuItem gridMenu = menu.findItem(R.id.action_grid);
        MenuItem menuLayout = menu.findItem(R.id.action_layout);
        if (isGrid) {
            gridMenu.setChecked(true);
            menuLayout.setIcon(R.drawable.ic_apps_selector);
        } else {
            listMenu.setChecked(true);
            menuLayout.setIcon(R.drawable.ic_list_selector);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_main, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        // The action view is cast to the support SearchView, so the menu resource must declare
        // that class for the search item.
        final SearchView searchView = (SearchView) searchItem.getActionView();
        // Binds the cursor column "channelName" to the text1 view of each suggestion row. This
        // name must match the column built in updateSuggestions.
        final String[] from = new String[]{"channelName"};
        final int[] to = new int[]{R.id.text1};

        suggestionsAdapter = new android.support.v4.widget.SimpleCursorAdapter(getActivity(),
                R.layout.search_list_item,
                null,
                from,
                to,
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        searchView.setSuggestionsAdapter(suggestionsAdapter);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Opens a FavouriteFragment with the submitted text under "query" and isLive
                // false. Returning true tells the SearchView the submit is handled, so it does not
                // start its own search.
                FavouriteFragment fragment = new FavouriteFragment();
                Bundle bundle = new Bundle();
                bundle.putString("query", query);
                bundle.putBoolean("isLive", false);
                fragment.setArguments(bundle);
                getFragmentManager().beginTransaction().
                        replace(R.id.fragment_holder, fragment)
                        .addToBackStack(null).commit();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only queries of three or more characters refresh the suggestions. For example,
                // "ab" leaves the previous cursor in place. Returning false keeps the SearchView's
                // default text handling.
                if (newText.length() > 2) {
                    updateSuggestions(newText);
                }
                return false;
            }
        });

        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // The adapter's item is its cursor moved to the clicked row. Column 2 is
                // SUGGEST_COLUMN_INTENT_DATA, which updateSuggestions fills with the channel id,
                // so a row {7, "News", 7} yields cid 7.
                MatrixCursor cursor = (MatrixCursor) suggestionsAdapter.getItem(position);
                int id = cursor.getInt(2);

                // Uses the same fragment and transaction as a submitted query, but passes the
                // chosen channel's "cid" instead of a text query.
                FavouriteFragment fragment = new FavouriteFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("cid", id);
                bundle.putBoolean("isLive", false);
                fragment.setArguments(bundle);
                getFragmentManager().beginTransaction().
                        replace(R.id.fragment_holder, fragment)
                        .addToBackStack(null).commit();
                return false;
            }
        });
    }

    /**
     * Rebuilds the suggestion cursor from scratch with a case-insensitive substring match of the
     * query against every channel name, so "news" matches "World NEWS". Each match adds one row
     * whose _ID and intent-data columns both hold the channel id. Nothing happens while
     * SolidIPTV.userInfo is null, and the previous suggestions stay shown.
     */
    private void updateSuggestions(String query) {
        if (SolidIPTV.userInfo != null) {
            MatrixCursor cursor = new MatrixCursor(new String[]{BaseColumns._ID, "channelName", SearchManager.SUGGEST_COLUMN_INTENT_DATA});
            for (int i = 0; i < SolidIPTV.channels.size(); i++) {
                Channel channel = SolidIPTV.channels.get(i);
                String name = channel.getName();
                int id = channel.getId();
                if (name.toUpperCase().contains(query.toUpperCase())) {
                    cursor.addRow(new Object[]{id, name, id});
                }
            }

            // changeCursor closes the cursor it replaces, so only the newest result set stays
            // open.
            suggestionsAdapter.changeCursor(cursor);
        }
    }

    /**
     * Pages go through the child fragment manager because they are nested inside this fragment.
     * Grid mode passes true to every page, and showListTabs below differs only by passing false.
     */
    private void showGridTabs() {
        SectionsPagerAdapter adapter = new SectionsPagerAdapter(getChildFragmentManager(), true);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void showListTabs() {
        SectionsPagerAdapter adapter = new SectionsPagerAdapter(getChildFragmentManager(), false);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Called by ChannelSectionFragment's item clicks. It forwards the channel to the attached
     * host, or does nothing when no host is attached.
     */
    public static void dispatchChannelSelected(Channel channel) {
        if (listener != null) {
            listener.onChannelSelected(channel);
        }
    }

    /**
     * One pager page. It lists the channels of the category at its section index in grid or list
     * form, and handles taps and favourite toggling for them.
     */
    public static class ChannelSectionFragment extends Fragment {
        private static final String ARG_SECTION_NUMBER = "section_number";
        private ChannelAdapter channelAdapter;
        private SharedPreferences prefs;

        /**
         * Factory used by SectionsPagerAdapter. The section number is the pager position, which
         * also serves as an index into SolidIPTV.categories.
         */
        static ChannelSectionFragment newInstance(int sectionNumber, boolean isGrid) {
            ChannelSectionFragment fragment = new ChannelSectionFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            args.putBoolean("isGrid", isGrid);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_placeholder, container, false);
            boolean isGrid = getArguments().getBoolean("isGrid");
            // The layout holds both a grid and a list. Only the one matching isGrid gets the
            // adapter and listeners, and the other is hidden.
            GridView gridView = (GridView) view.findViewById(R.id.gridview_channels);
            ListView listView = (ListView) view.findViewById(R.id.listview_channels);

            int section = getArguments().getInt(ARG_SECTION_NUMBER);

            prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            final List<Channel> channels = new ArrayList<>();

            // The section must be a valid index into SolidIPTV.categories. For example, section 2
            // selects the third category and keeps, in their original order, only channels whose
            // category id equals that category's id. A null channel list leaves the page empty.
            int selectedCategoryId = SolidIPTV.categories.get(section).getId();
            if (SolidIPTV.channels != null) {
                for (int i = 0; i < SolidIPTV.channels.size(); i++) {
                    Channel channel = SolidIPTV.channels.get(i);
                    if (channel.getCategoryId() == selectedCategoryId) {
                        channels.add(channel);
                    }
                }
            }

            // Positions come from an adapter built on this same filtered list, so they index it
            // directly.
            AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position >= 0) {
                        dispatchChannelSelected(channels.get(position));
                    }
                }
            };

            AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the favourite ids fresh from preferences to decide whether the dialog
                    // offers removal or addition. Ids are stored as decimal strings, so channel 42
                    // is stored as "42".
                    Channel channel = channels.get(position);
                    String channelId = channel.getId() + "";
                    Set<String> favouriteIds = new HashSet<>(prefs.getStringSet(getString(R.string.key_favourite_channel_ids), new HashSet<String>()));
                    toggleFavourite(channel, favouriteIds.contains(channelId));
                    // Returning true consumes the long press so that a normal click is not also
                    // delivered.
                    return true;
                }
            };


            if (isGrid) {
                channelAdapter = new ChannelAdapter(getActivity(), channels, R.layout.channel_grid_item_layout, true, false);
                gridView.setAdapter(channelAdapter);
                gridView.setOnItemClickListener(onItemClickListener);
                gridView.setOnItemLongClickListener(onItemLongClickListener);
                listView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            } else {
                channelAdapter = new ChannelAdapter(getActivity(), channels, R.layout.channel_list_item_layout, true, false);
                listView.setAdapter(channelAdapter);
                listView.setOnItemClickListener(onItemClickListener);
                listView.setOnItemLongClickListener(onItemLongClickListener);
                listView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
            }

            return view;
        }

        /**
         * Writes only when the user taps "Yes". The stored set is copied into a new HashSet
         * because the instance returned by getStringSet must not be modified in place. The edited
         * copy is written back under the same key with apply(), and notifyDataSetChanged lets the
         * adapter redraw the item.
         */
        private void toggleFavourite(final Channel channel, boolean isFav) {
            final Set<String> favouriteIds = new HashSet<>(prefs.getStringSet(getString(R.string.key_favourite_channel_ids), new HashSet<String>()));
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            if (isFav) {
                builder.setTitle("Remove From Favourites")
                        .setMessage("Do you want to remove " + channel.getName() + " from your favourites?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                favouriteIds.remove(channel.getId() + "");
                                prefs.edit().putStringSet(getString(R.string.key_favourite_channel_ids), favouriteIds).apply();
                                channelAdapter.notifyDataSetChanged();
                                Toast.makeText(getActivity(), "Movie removed successfully from favourites", Toast.LENGTH_SHORT).show();
                            }
                        }).setNegativeButton("No", null).show();
            } else {
                builder.setTitle("Add To Favourites")
                        .setMessage("Do you want to add " + channel.getName() + " to you favourites?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                favouriteIds.add(channel.getId() + "");
                                prefs.edit().putStringSet(getString(R.string.key_favourite_channel_ids), favouriteIds).apply();
                                channelAdapter.notifyDataSetChanged();
                                Toast.makeText(getActivity(), "Movie added successfully to favourites", Toast.LENGTH_SHORT).show();
                            }
                        }).setNegativeButton("No", null).show();
            }
        }
    }

    /**
     * Supplies one ChannelSectionFragment per category. The page count and titles are read live
     * from SolidIPTV.categories, so they follow that list's size and order.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        boolean isGrid;

        SectionsPagerAdapter(FragmentManager fm, boolean isGrid) {
            super(fm);
            this.isGrid = isGrid;
        }

        /**
         * FragmentPagerAdapter calls this only when it holds no fragment for the position yet, and
         * the grid flag is stored in each new page's arguments.
         */
        @Override
        public Fragment getItem(int position) {
            return ChannelSectionFragment.newInstance(position, isGrid);
        }

        @Override
        public int getCount() {
            return SolidIPTV.categories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return SolidIPTV.categories.get(position).getName();
        }
    }

    /**
     * Throws a RuntimeException when the host context does not implement
     * OnChannelSelectedListener, so the cast is checked before any tap is dispatched.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnChannelSelectedListener) {
            listener = (OnChannelSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnChannelSelectedListener");
        }
    }

    @Override
    public void onDetach() {
        // Clearing the shared static reference stops taps from reaching a host that has been
        // detached.
        super.onDetach();
        listener = null;
    }
}
