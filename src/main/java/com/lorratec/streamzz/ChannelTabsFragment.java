/*
 * Shows the user's favourite channels in two fixed tabs, Live and Movies, in a grid or a list
 * chosen by the "isGrid" argument. TabPagerAdapter builds one FavouriteChannelsFragment per tab.
 * Each tab filters SolidIPTV.liveChannels or SolidIPTV.vodChannels by the favourite id set kept in
 * default shared preferences under key_favourite_channel_ids. A click plays a channel through the
 * static selectChannel, or first asks for the password when the row shows its lock icon. A long
 * click offers to remove the channel, updating both the stored set and the list given to the
 * adapter.
 */
package com.lorratec.streamzz;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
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

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChannelTabsFragment extends Fragment {
    /**
     * Static and shared by all instances, so the nested FavouriteChannelsFragment can call
     * selectChannel. onAttach sets it, and onDetach of any instance clears it.
     */
    private static OnChannelSelectedListener listener;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Read from the "isGrid" argument, true when absent, and used by onPrepareOptionsMenu to mark
     * the current layout.
     */
    private boolean isGrid = true;

    public ChannelTabsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container,
                false);

        viewPager = (ViewPager) rootView.findViewById(R.id.container);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        // With only two tabs, fixed mode spreads them across the full width instead of letting
        // them scroll.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // getArguments() must not be null, so the fragment needs an arguments Bundle, although
        // "isGrid" may be left out.
        isGrid = getArguments().getBoolean("isGrid", true);
        if (isGrid) {
            setupGridTabs();
        } else {
            setupListTabs();
        }

        // Needed for onPrepareOptionsMenu to be called for this fragment. This class inflates no
        // menu, so the items it looks up must already be in the menu, or findItem returns null and
        // the calls throw.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem actionListMenuItem = menu.findItem(R.id.action_list);
        MenuItem actionGridMenuItem = menu.findItem(R.id.action_grid);
        MenuItem actionLayoutMenuItem = menu.findItem(R.id.action_layout);
        if (isGrid) {
            actionGridMenuItem.setChecked(true);
            actionLayoutMenuItem.setIcon(R.drawable.ic_apps_selector);
        } else {
            actionListMenuItem.setChecked(true);
            actionLayoutMenuItem.setIcon(R.drawable.ic_list_selector);
        }
    }

    /**
     * Does nothing when no instance is attached, because the listener is then null.
     */
    public static void selectChannel(Channel channel) {
        if (listener != null)
            listener.onChannelSelected(channel);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Attaching fails with a RuntimeException unless the context implements
        // OnChannelSelectedListener.
        if (!(context instanceof OnChannelSelectedListener))
            throw new RuntimeException(context.toString()
                    + " must implement OnChannelSelectedListener");

        listener = (OnChannelSelectedListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * The pages are nested fragments, so the child fragment manager is used. No saved first tab is
     * selected, so the pager opens on page 0, Live.
     */
    private void setupGridTabs() {
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(),
                true);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Same as setupGridTabs, but the pages are built in list layout.
     */
    private void setupListTabs() {
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(),
                false);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Shows the favourite channels of one section (live or movies).
     */
    public static class FavouriteChannelsFragment extends Fragment {
        /**
         * Argument key for the tab index: 0 selects live channels, and any other value selects
         * movies.
         */
        private static final String SECTION_NUMBER_KEY = "section_number";
        /**
         * Assigned only when the section has at least one favourite; the click and long-click
         * handlers that use it are created only in that case.
         */
        private ChannelAdapter channelAdapter;

        private RelativeLayout lockLayout;
        private Button unlockButton;

        /**
         * Made visible when the section has no favourites, either at creation or after the last
         * one is removed.
         */
        private TextView emptyText;

        private SharedPreferences preferences;

        /**
         * Returns a new instance of this fragment for the given section number.
         */
        static FavouriteChannelsFragment newInstance(int sectionNumber,
                                                     boolean grid) {
            // Arguments go into a Bundle so they survive Android recreating the fragment.
            FavouriteChannelsFragment fragment = new FavouriteChannelsFragment();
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

            // newInstance always sets "isGrid"; without it this reads false, which selects the
            // list layout.
            boolean grid = getArguments().getBoolean("isGrid");

            final GridView gridView = (GridView) rootView
                    .findViewById(R.id.gridview_channels);
            final ListView listView = (ListView) rootView
                    .findViewById(R.id.listview_channels);
            emptyText = (TextView) rootView.findViewById(R.id.textview_1);

            preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

            int sectionNumber = getArguments().getInt(SECTION_NUMBER_KEY);

            List<Channel> allChannels;

            // Any index other than 0 reads the movie list, and the empty message is worded to
            // match the section.
            if (sectionNumber == 0) {
                allChannels = SolidIPTV.liveChannels;
                emptyText
                        .setText("No channels here!\nLong click on a channel to add it to favourites");
            } else {
                allChannels = SolidIPTV.vodChannels;
                emptyText
                        .setText("No movies here!\nLong click on a movie to add it to favourites");
            }

            // A single id set holds the favourites of both sections. Ids are stored as strings, so
            // each channel id is turned into text for the lookup. The set is only read here, never
            // modified.
            Set<String> favouriteChannelIds = preferences.getStringSet(
                    getString(R.string.key_favourite_channel_ids),
                    new HashSet<String>());

            final List<Channel> favouriteChannels = new ArrayList<>();
            // Keeps the order of the source list, not the order in which favourites were added.
            // For favourites {"12","5"} and live channels with ids 5, 9 and 12, the result is [5,
            // 12].
            for (int i = 0; i < allChannels.size(); i++) {
                Channel tempChannel = allChannels.get(i);
                if (favouriteChannelIds.contains("" + tempChannel.getId()))
                    favouriteChannels.add(tempChannel);
            }

            // With no favourites, the adapter and handlers are never set up and only the empty
            // message is made visible.
            if (favouriteChannels.size() == 0) {
                emptyText.setVisibility(View.VISIBLE);
            } else {
                final AdapterView.OnItemClickListener channelClickListener = new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        if (position < 0) {
                            Toast.makeText(getActivity(),
                                    R.string.please_restart_app,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            final Channel channel = favouriteChannels.get(position);
                            // The row's lock icon, R.id.imageview_lock in the item layout, decides
                            // whether a password is asked for. isShown is true only when the icon
                            // and all its ancestors are visible.
                            View lockImageView = view.findViewById(R.id.imageview_lock);
                            if (lockImageView.isShown()) {
                                try {
                                    // The input_alert_layout view must contain R.id.edittext_1.
                                    // Any exception thrown while building or showing the dialog is
                                    // printed, and the click otherwise has no effect.
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle("Authentication Required")
                                            .setMessage(
                                                    "Please enter password to watch this channel")
                                            .setView(R.layout.input_alert_layout)
                                            .setPositiveButton("Ok",
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            Dialog d = (Dialog) dialog;
                                                            EditText editText = (EditText) d
                                                                    .findViewById(R.id.edittext_1);
                                                            String enteredPassword = editText
                                                                    .getText()
                                                                    .toString()
                                                                    .trim();
                                                            // Input is trimmed, so spaces alone count as empty.
                                                            // Otherwise it is compared with the password saved
                                                            // under key_password, or with the default_password
                                                            // resource when none has been saved.
                                                            if (enteredPassword
                                                                    .isEmpty()) {
                                                                Toast.makeText(
                                                                        getActivity(),
                                                                        R.string.no_password_entered,
                                                                        Toast.LENGTH_SHORT)
                                                                        .show();
                                                            } else if (enteredPassword
                                                                    .equals(preferences
                                                                            .getString(
                                                                                    getString(R.string.key_password),
                                                                                    getString(R.string.default_password)))) {
                                                                // Unlocks the channel's whole category in
                                                                // SolidIPTV.unlockedCategoryIds, the same set the
                                                                // category tabs check, then redraws the rows. This
                                                                // branch does not call selectChannel.
                                                                SolidIPTV.unlockedCategoryIds.add(channel.getCategoryId());
                                                                Toast.makeText(
                                                                        getActivity(),
                                                                        R.string.channel_unlocked_successfully,
                                                                        Toast.LENGTH_SHORT)
                                                                        .show();
                                                                channelAdapter.notifyDataSetChanged();
                                                            } else {
                                                                Toast.makeText(
                                                                        getActivity(),
                                                                        R.string.invalid_password,
                                                                        Toast.LENGTH_SHORT)
                                                                        .show();
                                                            }
                                                        }
                                                    }).setNegativeButton("Cancel", null)
                                            .show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                selectChannel(channel);
                            }
                        }
                    }
                };

                final AdapterView.OnItemLongClickListener channelLongClickListener = new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, final int position, long id) {
                        // position indexes favouriteChannels, the list the adapter was given. The
                        // stored set is copied because the set that getStringSet returns must not
                        // be changed in place.
                        final Channel channel = favouriteChannels.get(position);
                        final Set<String> favouriteChannelIds = new HashSet<>(preferences.getStringSet(
                                getString(R.string.key_favourite_channel_ids),
                                new HashSet<String>()));
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Remove From Favourites")
                                .setMessage(
                                        "Do you want to remove " + channel.getName()
                                                + " from your favourite channels list?")
                                .setPositiveButton("Yes",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog, int which) {
                                                // Removes the channel from both the copied id set
                                                // and the list given to the adapter, then saves the
                                                // set and redraws the rows. When the last favourite
                                                // is removed, the empty message is made visible.
                                                favouriteChannelIds.remove("" + channel.getId());
                                                favouriteChannels.remove(channel);
                                                preferences
                                                        .edit()
                                                        .putStringSet(
                                                                getString(R.string.key_favourite_channel_ids),
                                                                favouriteChannelIds)
                                                        .apply();
                                                channelAdapter
                                                        .notifyDataSetChanged();
                                                Toast.makeText(
                                                        getActivity(),
                                                        "Channel removed successfully from favourites",
                                                        Toast.LENGTH_SHORT).show();
                                                if (favouriteChannels.size() == 0)
                                                    emptyText.setVisibility(View.VISIBLE);
                                            }
                                        }).setNegativeButton("No", null)
                                .show();
                        // Returning true consumes the long press, so no click follows it.
                        return true;
                    }
                };

                // Only the chosen view is shown and wired up, and the adapter gets the favourite
                // list rather than all channels.
                if (grid) {
                    listView.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                    channelAdapter = new ChannelAdapter(getActivity(),
                            favouriteChannels, R.layout.channel_grid_item_layout, false, true);
                    gridView.setAdapter(channelAdapter);
                    gridView.setOnItemClickListener(channelClickListener);
                    gridView.setOnItemLongClickListener(channelLongClickListener);
                } else {
                    gridView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    channelAdapter = new ChannelAdapter(getActivity(),
                            favouriteChannels, R.layout.channel_list_item_layout, false, true);
                    listView.setAdapter(channelAdapter);
                    listView.setOnItemClickListener(channelClickListener);
                    listView.setOnItemLongClickListener(channelLongClickListener);
                }
            }
            return rootView;
        }
    }

    /**
     * Inner class built by setupGridTabs or setupListTabs. FragmentPagerAdapter keeps each created
     * page in the child fragment manager and calls getItem only for positions that have no page
     * yet.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        boolean grid;

        TabPagerAdapter(FragmentManager fm, boolean grid) {
            super(fm);
            this.grid = grid;
        }

        // Fragment for the given page
        @Override
        public Fragment getItem(int position) {
            return FavouriteChannelsFragment.newInstance(position, this.grid);
        }

        // Number of pages: live and movies
        @Override
        public int getCount() {
            return 2;
        }

        // Title of the given page
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Live";
                case 1:
                    return "Movies";
            }
            // getCount returns 2, so only positions 0 and 1 are used; any other position gets no
            // title.
            return null;
        }
    }
}
