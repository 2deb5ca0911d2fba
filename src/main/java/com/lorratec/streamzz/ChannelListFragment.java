/*
 * Shows a channel catalogue fetched from a link as one tab per category, in a grid or list layout,
 * with a search box over the channels. On creation it fetches the link through the shared Volley
 * request queue, unless SolidIPTV.currentLink already matches it. LoadChannelsTask parses the
 * answer into the static lists SolidIPTV.channels, categories, liveChannels and vodChannels, then
 * builds the pager, whose tabs each filter those lists by category id. Taps reach the host
 * activity through a static listener set in onAttach, and long presses add or remove favourites
 * held in the default shared preferences.
 */
package com.lorratec.streamzz;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * isGrid starts true and is overwritten from the arguments. channelListener is static, so every
 * instance and the nested static tab fragments share the one host set by the latest onAttach.
 */
public class ChannelListFragment extends Fragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ProgressDialog progressDialog;
    private boolean isGrid = true;
    private String link, mode;
    private SimpleCursorAdapter searchAdapter;
    private static OnChannelSelectedListener channelListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.container);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Please Wait");
        progressDialog.setCancelable(false);
        // The arguments bundle must be set: isGrid falls back to true, while mode must be present
        // because later code calls equals on it.
        isGrid = getArguments().getBoolean("isGrid",true);
        link = getArguments().getString("link");
        mode = getArguments().getString("mode");
        // SolidIPTV.currentLink holds the last link whose answer parsed, so reopening the same
        // link skips the network.
        if (SolidIPTV.currentLink == null || !SolidIPTV.currentLink.equals(link)) {
            ChannelListRequest request = new ChannelListRequest(link, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The dialog stays up until the task has filled the lists, so nothing reads
                    // them meanwhile. A body that is not valid JSON dismisses it and says so.
                    Log.i("mytag", "response received");
                    try {
                        new LoadChannelsTask(new JSONObject(response)).execute();
                        // The link is recorded only once its answer parses, so a failed fetch
                        // runs again the next time the screen opens.
                        SolidIPTV.currentLink = link;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                        Toast.makeText(getContext(), "Error Fetching Data", Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    Toast.makeText(getContext(), "Error Fetching Data", Toast.LENGTH_SHORT).show();
                    // A failed fetch also leaves this screen by popping the back stack.
                    getFragmentManager().popBackStack();
                }
            });
            // The dialog is not cancelable, so it stays up until the channels are loaded or the
            // fetch fails.
            progressDialog.show();
            // The tag lets onDetach cancel this request by the fragment itself.
            request.setTag(this);
            SolidIPTV.getRequestQueue(getActivity().getApplicationContext()).add(request);
        } else {
            // With no JSON the task clears nothing, and the tabs are rebuilt from the lists the
            // earlier load left in the static fields.
            new LoadChannelsTask(null).execute();
        }
        setHasOptionsMenu(true);
        return rootView;
    }

    public String getLink() {
        return link;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem listItem = menu.findItem(R.id.action_list);
        MenuItem gridItem = menu.findItem(R.id.action_grid);
        MenuItem layoutItem = menu.findItem(R.id.action_layout);
        if (isGrid){
            gridItem.setChecked(true);
            layoutItem.setIcon(R.drawable.ic_apps_selector);
        }
        else {
            listItem.setChecked(true);
            layoutItem.setIcon(R.drawable.ic_list_selector);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_main,menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        // The channelName column of each suggestion row is drawn into R.id.text1 of
        // search_list_item.
        String[] from = new String[] { "channelName"};
        int[] to = new int[] { R.id.text1 };
        // The adapter starts with no cursor. updateSearchSuggestions supplies one once the user
        // has typed enough.
        searchAdapter = new SimpleCursorAdapter(getActivity(),R.layout.search_list_item,null,from,to,SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        searchView.setSuggestionsAdapter(searchAdapter);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                FavouriteFragment fragment = new FavouriteFragment();
                Bundle args = new Bundle();
                args.putString("query",query);
                // isLive is true for every mode except "vod", so "live" or any other mode gives
                // true.
                args.putBoolean("isLive", !mode.equals("vod"));
                fragment.setArguments(args);
                getFragmentManager().beginTransaction().replace(R.id.fragment_holder,fragment)
                        .addToBackStack(null)
                        .commit();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Suggestions are rebuilt only from three characters up. Shorter text leaves the
                // previous suggestions in place, and returning false keeps the SearchView's
                // default handling.
                if (newText.length()>2){
                    updateSearchSuggestions(newText);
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
                // getItem hands back the suggestion cursor moved to that row. Column 2 is
                // suggest_intent_data, which holds the stream id.
                MatrixCursor c = (MatrixCursor) searchAdapter.getItem(position);
                int cid = c.getInt(2);
                FavouriteFragment fragment = new FavouriteFragment();
                Bundle args = new Bundle();
                args.putInt("cid",cid);
                args.putBoolean("isLive", !mode.equals("vod"));
                fragment.setArguments(args);
                getFragmentManager().beginTransaction().replace(R.id.fragment_holder,fragment)
                        .addToBackStack(null)
                        .commit();
                // Returning false leaves the SearchView free to run its own handling of the click
                // after the fragment is replaced.
                return false;
            }
        });
    }

    private void updateSearchSuggestions(String text) {
        if (SolidIPTV.channels != null){
            // Cursor adapters need the _ID column. Here it carries the stream id, which is also
            // copied into suggest_intent_data for the click handler.
            MatrixCursor c = new MatrixCursor(new String[]{ BaseColumns._ID,"channelName","suggest_intent_data" });
            for (int i=0;i<SolidIPTV.channels.size();i++){
                Channel channel = SolidIPTV.channels.get(i);
                String name = channel.getName();
                int cid = channel.getStreamId();
                // The match is a case-insensitive substring test, so "bbc" matches "BBC One". When
                // SolidIPTV.channels is null the old suggestions stay.
                if (name.toUpperCase().contains(text.toUpperCase()))
                    c.addRow(new Object[] {cid,name, cid });
            }
            // changeCursor swaps in the new rows and closes the previous cursor.
            searchAdapter.changeCursor(c);
        }
    }

    /**
     * A new adapter makes the pager and tabs reread SolidIPTV.categories, which gives one tab per
     * category in its current order.
     */
    private void setupViewPager(){
        SectionsPagerAdapter adapter = new SectionsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Same steps as setupViewPager. onPostExecute calls this one when the layout is a list.
     */
    private void resetViewPager(){
        SectionsPagerAdapter adapter = new SectionsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }
    /**
     * Static, so the nested static tab fragment can report taps. With no attached host the tap is
     * dropped.
     */
    public static void notifyChannelSelected(Channel channel) {
        if (channelListener != null)
            channelListener.onChannelSelected(channel);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnChannelSelectedListener, or attaching throws and the
        // screen fails to open.
        if (context instanceof OnChannelSelectedListener){
            channelListener = (OnChannelSelectedListener) context;
        }
        else throw new RuntimeException(context.toString()
               + " must implement OnChannelSelectedListener");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the static field keeps it from holding on to a detached activity.
        channelListener = null;
        // An answer that comes after the screen has gone is dropped.
        SolidIPTV.getRequestQueue(getActivity().getApplicationContext()).cancelAll(this);
    }

    /**
     * Fragment to manage channels of particular category/tab
     */
    public static class ChannelPlaceholderFragment extends Fragment {
        private static final String SECTION_NUMBER_KEY = "section_number";
        private ChannelAdapter channelAdapter;
        private SharedPreferences preferences;

        /**
         * sectionNumber is the tab position and serves as an index into SolidIPTV.categories.
         * isGrid picks the layout the tab inflates.
         */
        static ChannelPlaceholderFragment newInstance(int sectionNumber, boolean isGrid){
            ChannelPlaceholderFragment fragment = new ChannelPlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(SECTION_NUMBER_KEY,sectionNumber);
            args.putBoolean("isGrid",isGrid);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_placeholder, container, false);
            boolean isGrid = getArguments().getBoolean("isGrid");
            GridView gridView = (GridView) rootView.findViewById(R.id.gridview_channels);
            ListView listView = (ListView) rootView.findViewById(R.id.listview_channels);
            int categoryNumber = getArguments().getInt(SECTION_NUMBER_KEY);
            final List<Channel> channels = new ArrayList<>();
            // The index must be valid in SolidIPTV.categories, which LoadChannelsTask sorts by id,
            // so tab N shows the N-th smallest category id.
            int currentCategoryId = SolidIPTV.categories.get(categoryNumber).getId();
            // The filter keeps the order of SolidIPTV.channels, which is sorted by num, so each
            // tab lists its channels by num.
            if (SolidIPTV.channels != null){
                for (int i=0;i<SolidIPTV.channels.size();i++){
                    Channel channel = SolidIPTV.channels.get(i);
                    if (channel.getCategoryId() == currentCategoryId)
                        channels.add(channel);
                }
            }
            preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position < 0){
                        Toast.makeText(getActivity(),"Please Restart App", Toast.LENGTH_SHORT).show();
                    }else {
                        // channels is the filtered list the adapter was built from, so positions
                        // in the view index it directly.
                        notifyChannelSelected(channels.get(position));
                    }
                }
            };
            AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    Channel channel = channels.get(position);
                    String channelId = ""+channel.getStreamId();
                    // Favourites are stored as the decimal string of each stream id. Returning
                    // true consumes the long press, so no tap follows it.
                    Set<String> favouriteHashSet = new HashSet<>(preferences.getStringSet(getString(R.string.key_favourite_channel_ids),new HashSet<String>()));
                    boolean isFavourite = favouriteHashSet.contains(channelId);
                    toggleFavourite(channel,isFavourite);
                    return true;
                }
            };
            if (isGrid){
                listView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                channelAdapter = new ChannelAdapter(getActivity(),channels,R.layout.channel_grid_item_layout,true,false);
                gridView.setAdapter(channelAdapter);
                gridView.setOnItemClickListener(clickListener);
                gridView.setOnItemLongClickListener(longClickListener);
            }
            else {
                gridView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                channelAdapter = new ChannelAdapter(getActivity(),channels,R.layout.channel_list_item_layout,true,false);
                listView.setAdapter(channelAdapter);
                listView.setOnItemClickListener(clickListener);
                listView.setOnItemLongClickListener(longClickListener);
            }
            preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Locked category ids come from preferences, or from the
            // default_locked_category_values array when none are saved. A locked tab shows the
            // lock over its visible view unless its id is in SolidIPTV.unlockedCategoryIds.
            Set<String> savedSet = preferences.getStringSet(getString(R.string.key_category_lock),new HashSet<>(Arrays.asList(getResources().getStringArray(R.array.default_locked_category_values))));
            Category category = SolidIPTV.categories.get(categoryNumber);
            if (savedSet.contains(""+category.getId()) && !SolidIPTV.unlockedCategoryIds.contains(category.getId())){
                CategoryTabsFragment.CategoryChannelsFragment.showLock(this, rootView, isGrid ? gridView : listView, category);
            }
            return rootView;
        }

        /**
         * Asks the user before changing anything. isFavourite picks between the remove dialog and
         * the add dialog, and "No" closes either without a change.
         */
        private void toggleFavourite(final Channel channel, final boolean isFavourite) {
            // getStringSet's result must not be modified, so it is copied into a new set that the
            // dialog edits and writes back with apply.
            final Set<String> favouriteHashSet = new HashSet<>(preferences.getStringSet(getString(R.string.key_favourite_channel_ids),new HashSet<String>()));

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            if (isFavourite){
                //option to remove
                builder.setTitle("Remove From Favourites")
                        .setMessage("Do you want to remove "+channel.getName()+" from your favourites?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                favouriteHashSet.remove(""+channel.getStreamId());
                                preferences.edit().putStringSet(getString(R.string.key_favourite_channel_ids),favouriteHashSet).apply();
                                // The adapter is told to redraw after the preference write.
                                channelAdapter.notifyDataSetChanged();
                                Toast.makeText(getActivity(),"Channel removed successfully from favourites",Toast.LENGTH_SHORT).show();
                            }
                        }).setNegativeButton("No",null).show();
            } else {
                //option to add
                builder.setTitle("Add To Favourites")
                        .setMessage("Do you want to add "+channel.getName()+" to your favourites?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                favouriteHashSet.add(""+channel.getStreamId());
                                preferences.edit().putStringSet(getString(R.string.key_favourite_channel_ids),favouriteHashSet).apply();
                                channelAdapter.notifyDataSetChanged();
                                Toast.makeText(getActivity(),"Channel added successfully to favourites",Toast.LENGTH_SHORT).show();
                            }
                        }).setNegativeButton("No",null).show();
            }
        }
    }

    /**
     * Pager adapter for all the channel category sections
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // placeholder fragment for that tab
            return ChannelPlaceholderFragment.newInstance(position,isGrid);
        }

        @Override
        public int getCount() {
            // tabs = categories count
            return SolidIPTV.categories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return SolidIPTV.categories.get(position).getName();
        }
    }

    /**
     * Async Task to load channels from a given {@link JSONObject}
     */
    private class LoadChannelsTask extends AsyncTask<Void,Void,Void> {
        /**
         * Null means the lists from an earlier load are reused, and this task only rebuilds the
         * tabs.
         */
        JSONObject channelsJson;

        private LoadChannelsTask(JSONObject channelsJson) {
            this.channelsJson = channelsJson;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing runs on the UI thread before the background fill starts. liveChannels and
            // vodChannels are cleared without a null check, so they must already exist.
            if (channelsJson != null){
                if (SolidIPTV.channels == null)
                    SolidIPTV.channels = new ArrayList<>();
                if (SolidIPTV.categories == null)
                    SolidIPTV.categories = new ArrayList<>();
                SolidIPTV.channels.clear();
                SolidIPTV.categories.clear();
                SolidIPTV.liveChannels.clear();
                SolidIPTV.vodChannels.clear();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // A missing user_info, server_info or available_channels throws JSONException to
                // the outer catch. No channels load then, and the tabs end up empty.
                JSONObject userInfoJson = channelsJson.getJSONObject("user_info");
                JSONObject serverInfoJson = channelsJson.getJSONObject("server_info");
                SolidIPTV.userInfo = new UserInfo(userInfoJson);
                SolidIPTV.serverInfo = new ServerInfo(serverInfoJson);
                JSONObject availableChannelsArray = channelsJson.getJSONObject("available_channels");
                Iterator<String> iterator = availableChannelsArray.keys();
                // currentCid is the category of the last kept entry. hasCategory runs only when
                // the category changes: for ids 5, 5, 7, 5 the first 5 adds a tab, the second
                // skips the check, 7 adds one, and the last 5 finds its tab already there.
                int currentCid = -1;
                while (iterator.hasNext()){
                    String key = iterator.next();
                    // An entry that lacks a field or has a category id that is no number is
                    // skipped, and the entries after it still load.
                    try {
                        JSONObject channelJson = availableChannelsArray.getJSONObject(key);
                        int live = channelJson.getInt("live");
                        int num = channelJson.getInt("num");
                        String channelName = channelJson.getString("name");
                        String streamType = channelJson.getString("stream_type");
                        int streamId = channelJson.getInt("stream_id");
                        String logo_url = channelJson.getString("stream_icon");
                        String liveUrl = channelJson.getString("direct_source");
                        String categoryIdString = channelJson.getString("category_id");
                        String categoryName = channelJson.getString("category_name");
                        // org.json's getString turns a JSON null into the text "null", so both
                        // that text and an empty name count as no category.
                        if (categoryName == null || categoryName.equals("null") || categoryName.isEmpty())
                            categoryName = "No Category";
                        String container_extension = channelJson.getString("container_extension");
                        int cid;
                        if (categoryIdString == null || categoryIdString.equals("null") || categoryIdString.isEmpty())
                            cid = 999999;//fallback id for channels without a category id
                        else cid = Integer.parseInt(categoryIdString);
                        Channel channel = new Channel(num,NameUtils.formatName(channelName),streamType,streamId,logo_url,cid,categoryName,live,liveUrl,false);
                        // Non-live entries carry their container extension. Every entry also goes to
                        // the live or the movie list, which the other screens read whatever the mode.
                        if (live != 1)
                            channel.setContainerExtension(container_extension);
                        (live == 1 ? SolidIPTV.liveChannels : SolidIPTV.vodChannels).add(channel);
                        // "live" keeps only entries with live == 1. "vod" keeps the rest. Any other
                        // mode keeps every entry.
                        if (mode.equals("live")){
                            if (live == 1) {
                                SolidIPTV.channels.add(channel);
                                if (cid != currentCid){
                                    if (!hasCategory(cid)) {
                                        // A category takes the name of the first kept entry with
                                        // its id.
                                        SolidIPTV.categories.add(new Category(cid, categoryName, 0));
                                    }
                                    currentCid = cid;
                                }
                            }
                        }else if (mode.equals("vod")){
                            if (live != 1){
                                SolidIPTV.channels.add(channel);
                                if (cid != currentCid){
                                    if (!hasCategory(cid)) {
                                        SolidIPTV.categories.add(new Category(cid, categoryName, 0));
                                    }
                                    currentCid = cid;
                                }
                            }
                        }else {
                            SolidIPTV.channels.add(channel);
                            if (cid != currentCid){
                                if (!hasCategory(cid)) {
                                    SolidIPTV.categories.add(new Category(cid, categoryName, 0));
                                }
                                currentCid = cid;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Categories sort by ascending id, so ids 12, 3 and 999999 give tabs 3, 12,
                // 999999, and the fallback tab follows any smaller id.
                Collections.sort(SolidIPTV.categories, new Comparator<Category>() {
                    @Override
                    public int compare(Category category1, Category category2) {
                        return category1.getId()-category2.getId();
                    }

                });
                // Channels are ordered by their "num" field. Each tab filters these lists, so the
                // order carries over to every tab.
                Comparator<Channel> byNum = new Comparator<Channel>() {
                    @Override
                    public int compare(Channel channel1, Channel channel2) {
                        return channel1.getNum()-channel2.getNum();
                    }

                };
                // All three lists use the same num order.
                Collections.sort(SolidIPTV.channels, byNum);
                Collections.sort(SolidIPTV.liveChannels, byNum);
                Collections.sort(SolidIPTV.vodChannels, byNum);
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        /**
         * A linear scan over the categories found so far. An id of -1 counts as present, so it
         * never gets a tab.
         */
        private boolean hasCategory(int cid) {
            if (cid == -1){
                return true;
            }else {
                for (int i=0;i<SolidIPTV.categories.size();i++){
                    if (SolidIPTV.categories.get(i).getId() == cid)
                        return true;
                }
                return false;
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A screen left while the lists loaded has no view to build the tabs in.
            if (getView() == null)
                return;
            progressDialog.dismiss();
            // Both branches build the same pager, and isGrid only picks which method runs.
            if (isGrid)
                setupViewPager();
            else resetViewPager();
            // No tabs means no kept entry produced a category, so a message replaces the empty
            // pager.
            if (tabLayout.getTabCount() == 0){
                TextView textView = (TextView) getView().findViewById(R.id.textview_1);
                textView.setText("No channels available!\nPlease contact your service provider");
                textView.setVisibility(View.VISIBLE);
            }
        }
    }
}
