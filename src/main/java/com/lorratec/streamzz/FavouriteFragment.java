/*
 * Shows the channels from the shared live or on-demand list that match either a search query or a
 * channel id given in the fragment arguments, in a grid or a list that the options menu can switch
 * between. onCreateView filters into the channels list and builds the click handlers, then
 * showGrid or showList attaches a fresh ChannelAdapter over that same list to whichever view is
 * visible. Tapping a channel whose lock icon is shown asks for the password stored in default
 * preferences, and on a match records its category in SolidIPTV.unlockedCategoryIds. Tapping any
 * other channel hands it to the host activity, which onAttach requires to implement
 * OnChannelSelectedListener. A long press offers to add the channel id to, or remove it from, the
 * favourite-id string set in preferences.
 */
package com.lorratec.streamzz;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FavouriteFragment extends Fragment {

    private OnChannelSelectedListener listener;
    private GridView gridView;
    private ListView listView;
    private ChannelAdapter adapter;
    /**
     * Filtered result, filled once in onCreateView. Click positions index straight into it, so it
     * must keep the same order as the adapter built over it.
     */
    private List<Channel> channels;
    /**
     * Starts from the isGrid argument and is flipped only by onOptionsItemSelected, which uses it
     * to skip switching to the layout already shown.
     */
    private boolean isGridLayout;
    private boolean isLive;
    private AdapterView.OnItemClickListener itemClickListener;
    private AdapterView.OnItemLongClickListener itemLongClickListener;
    private SharedPreferences preferences;
    /**
     * Kept from onPrepareOptionsMenu so onOptionsItemSelected can change the action_layout icon.
     * It stays null until the menu has been prepared.
     */
    private Menu menu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_favourite, container, false);

        gridView = (GridView) v.findViewById(R.id.gridview_channels);
        listView = (ListView) v.findViewById(R.id.listview_channels);

        TextView textView = (TextView) v.findViewById(R.id.textview_1);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        channels = new ArrayList<>();


        Bundle b = getArguments();
        // Missing keys default to grid layout and live channels. A cid of 0 is the default and
        // selects matching by query.
        isGridLayout = b.getBoolean("isGrid", true);
        isLive = b.getBoolean("isLive", true);
        String query = b.getString("query");
        int cid = b.getInt("cid", 0);

        List<Channel> allChannels;

        // The source list is read from the shared SolidIPTV fields, so results reflect whatever
        // those fields hold when the view is created.
        if (isLive) allChannels = SolidIPTV.liveChannels;
        else allChannels = SolidIPTV.vodChannels;

        // Match by search query when no id is given, otherwise by id
        for (int i = 0; i < allChannels.size(); i++) {
            Channel c = allChannels.get(i);
            int id = c.getId();
            // Query matching is a case-insensitive substring test on the trimmed query. For
            // example, " news " becomes NEWS and matches a channel named Sky News. With cid 0 and
            // no query, the else branch keeps only channels whose id is 0.
            if (cid == 0 && query != null) {
                if (c.getName().toUpperCase().contains(query.trim().toUpperCase()))
                    channels.add(c);
            } else {
                if (cid == id) {
                    channels.add(c);
                }
            }
        }

        if (channels.size() == 0) {
            // Clears any drawables so only the text shows. The message quotes the query when one
            // was given.
            textView.setCompoundDrawables(null, null, null, null);
            textView.setText(query == null ? "No results found" : "No results found for \"" + query + "\"");
            textView.setVisibility(View.VISIBLE);
        } else
            textView.setVisibility(View.GONE);


        itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A negative position has no entry in channels, so the tap is dropped with a
                // message.
                if (position < 0) {
                    Toast.makeText(getActivity(), "please restart app", Toast.LENGTH_SHORT).show();
                    return;
                }

                final Channel channel = channels.get(position);

                // Locked category ids are stored as strings, which is why the category id is
                // concatenated with an empty string before the contains check below.
                final Set<String> lockedCategoryIds = PreferenceManager.getDefaultSharedPreferences(getActivity())
                        .getStringSet(getString(R.string.key_category_lock),
                                new HashSet<String>());

                View lockView = view.findViewById(R.id.imageview_lock);

                // Whether a password is needed is read from the row itself. If its lock image is
                // on screen a password dialog opens; otherwise the channel goes straight to the
                // host through notifyChannelSelected.
                if (lockView.isShown()) {
                    try {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Authentication Required")
                                .setMessage("Please enter password to watch this channel")
                                .setView(R.layout.input_alert_layout)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Dialog d = (Dialog) dialog;
                                        EditText editText = (EditText) d.findViewById(R.id.edittext_1);
                                        // Input is trimmed, so a password of only spaces counts as
                                        // empty. The stored password falls back to the
                                        // default_password resource when none has been saved.
                                        String pass = editText.getText().toString().trim();
                                        if (pass.isEmpty()) {
                                            Toast.makeText(getActivity(), R.string.no_password_entered, Toast.LENGTH_SHORT).show();
                                        } else if (pass.equals(
                                                preferences.getString(
                                                        getString(R.string.key_password),
                                                        getString(R.string.default_password))
                                        )) {
                                            // Only a category that is in the locked set is
                                            // recorded as unlocked, and only if it is not already
                                            // there, so repeated unlocks add no duplicates. The
                                            // channel is not opened here; only the adapter is
                                            // refreshed.
                                            if (lockedCategoryIds.contains(channel.getCategoryId() + ""))
                                                if (!SolidIPTV.unlockedCategoryIds.contains(channel.getCategoryId()))
                                                    SolidIPTV.unlockedCategoryIds.add(channel.getCategoryId());

                                            Toast.makeText(getActivity(), R.string.channel_unlocked_successfully,
                                                    Toast.LENGTH_SHORT).show();

                                            adapter.notifyDataSetChanged();

                                        } else
                                            Toast.makeText(getActivity(), R.string.invalid_password, Toast.LENGTH_SHORT).show();
                                    }
                                })
                                .setNegativeButton("Cancel", null)
                                .show();
                    } catch (Exception e) {
                        // A failure while building or showing the dialog is printed, and the tap
                        // has no further effect.
                        e.printStackTrace();
                    }
                } else
                    notifyChannelSelected(channel);

            }
        };

        itemLongClickListener = new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Channel channel = channels.get(position);
                String cid = "" + channel.getId();

                // The id is compared as a string because favourites are kept in preferences as a
                // string set.
                Set<String> favouriteChannelIds = new HashSet<>(preferences
                        .getStringSet(getString(R.string.key_favourite_channel_ids),
                                new HashSet<String>()));
                boolean isFav = favouriteChannelIds.contains(cid);
                toggleFavourite(channel, isFav);
                // Returning true marks the long press as handled by this listener.
                return true;
            }
        };

        if (isGridLayout) showGrid();
        else showList();

        setHasOptionsMenu(true);

        return v;
    }

    private void toggleFavourite(final Channel channel, boolean isFav) {
        // A copy is edited because the set returned by getStringSet must not be modified in place.
        // Writing back a new instance also lets apply see the change.
        final Set<String> set = new HashSet<>(preferences
                .getStringSet(getString(R.string.key_favourite_channel_ids),
                        new HashSet<String>()));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (isFav) {
            builder.setTitle("Remove From Favourites")
                    .setMessage("Do you want to remove " + channel.getName() + " from your favourite channels list?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Removing an id that is not present leaves the set unchanged.
                            set.remove(channel.getId() + "");
                            preferences.edit().putStringSet(getString(R.string.key_favourite_channel_ids), set).apply();

                            // Refreshes whichever adapter showGrid or showList created last, so
                            // the rows are redrawn after the preference changes.
                            adapter.notifyDataSetChanged();
                            Toast.makeText(getActivity(), "Channel removed successfully from favourites", Toast.LENGTH_SHORT).show();
                        }
                    }).setNegativeButton("No", null).show();
        } else {
            builder.setTitle("Add To Favourites")
                    .setMessage("Do you want to add " + channel.getName() + " to your favourite channels list?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Adding an id that is already present leaves the set unchanged.
                            set.add(channel.getId() + "");
                            preferences.edit().putStringSet(getString(R.string.key_favourite_channel_ids), set).apply();

                            adapter.notifyDataSetChanged();
                            Toast.makeText(getActivity(), "Channel added successfully to favourites", Toast.LENGTH_SHORT).show();
                        }
                    }).setNegativeButton("No", null).show();
        }
    }

    /**
     * Does nothing while detached, because onDetach clears the listener.
     */
    public void notifyChannelSelected(Channel c) {
        if (listener != null)
            listener.onChannelSelected(c);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the callback. Any other host fails at attach time
        // instead of on the first tap.
        if (context instanceof OnChannelSelectedListener)
            listener = (OnChannelSelectedListener) context;
        else
            throw new RuntimeException(context.toString()
                    + " must implement OnChannelSelectedListener");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private void showGrid() {
        // Each switch builds a new adapter over the same channels list, so the shared click
        // listeners still index the right channel.
        adapter = new ChannelAdapter(
                getActivity(), channels, R.layout.channel_grid_item_layout, true, true);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);
        gridView.setOnItemLongClickListener(itemLongClickListener);
        // Only one of the two views is visible at a time; the other is set to GONE.
        gridView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    private void showList() {
        adapter = new ChannelAdapter(
                getActivity(), channels, R.layout.channel_list_item_layout, true, true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        listView.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Stored so that later layout switches can update the action_layout icon without waiting
        // for the menu to be prepared again.
        this.menu = menu;

        MenuItem list = menu.findItem(R.id.action_list);
        MenuItem grid = menu.findItem(R.id.action_grid);
        MenuItem item = menu.findItem(R.id.action_layout);

        // The checked item and icon follow isGridLayout, so the menu matches the layout taken from
        // the arguments or from an earlier switch.
        if (isGridLayout) {
            Log.i("mytag", "is grid");
            grid.setChecked(true);
            item.setIcon(R.drawable.ic_apps_selector);
        } else {
            Log.i("mytag", "is list");
            list.setChecked(true);
            item.setIcon(R.drawable.ic_list_selector);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Selecting the layout already shown does nothing. Otherwise the layout, the checked item
        // and the action_layout icon change together.
        if (id == R.id.action_grid) {
            if (!isGridLayout) {
                isGridLayout = true;
                showGrid();
                item.setChecked(true);
                menu.findItem(R.id.action_layout).setIcon(R.drawable.ic_apps_selector);
            }
        } else if (id == R.id.action_list) {
            if (isGridLayout) {
                isGridLayout = false;
                showList();
                item.setChecked(true);
                menu.findItem(R.id.action_layout).setIcon(R.drawable.ic_list_selector);
            }
        }
        // The item is still passed to the base class, and its result is returned.
        return super.onOptionsItemSelected(item);
    }
}
