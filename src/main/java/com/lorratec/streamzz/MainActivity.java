package com.lorratec.streamzz;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The launcher. It holds the channel screens in fragment_holder, opens the live channels first,
 * switches screens and layouts from its menu, and plays the channel the screens select.
 */
public class MainActivity extends AppCompatActivity implements OnChannelSelectedListener {
    /**
     * The mode of the list SolidIPTV holds. ChannelListFragment fetches only for a new link, so a
     * switch between live and vod clears the recorded link first.
     */
    private static String loadedMode;
    /**
     * Every screen gets this as its isGrid argument, so a new screen opens in the last chosen
     * layout. The first one opens as a grid.
     */
    private boolean isGrid = true;
    /** "live", "vod" or "favourites": the screen that a layout switch opens again. */
    private String screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        showChannelList("live");
    }

    /**
     * The link comes from resources, so it is the same for both modes. A change of mode is
     * therefore the only thing that clears currentLink. Opening the same mode again reuses the
     * loaded list.
     */
    private void showChannelList(String mode) {
        if (!mode.equals(loadedMode))
            SolidIPTV.currentLink = null;
        loadedMode = mode;
        screen = mode;
        Bundle args = new Bundle();
        args.putString("link", getString(R.string.panel_link));
        args.putString("mode", mode);
        show(new ChannelListFragment(), args);
    }

    /**
     * Adds the current layout to the arguments of every screen. replace leaves only the new screen
     * in fragment_holder.
     */
    private void show(Fragment fragment, Bundle args) {
        args.putBoolean("isGrid", isGrid);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_live) {
            showChannelList("live");
        } else if (id == R.id.action_movies) {
            showChannelList("vod");
        } else if (id == R.id.action_favourites) {
            screen = "favourites";
            show(new ChannelTabsFragment(), new Bundle());
        } else if (id == R.id.action_settings) {
            NameUtils.openSettings(this);
        } else if ((id == R.id.action_grid || id == R.id.action_list)
                && !(getSupportFragmentManager().findFragmentById(R.id.fragment_holder) instanceof FavouriteFragment)) {
            // The current screen opens again from the loaded lists. Search results switch
            // themselves.
            isGrid = id == R.id.action_grid;
            // onCreate sets screen before any menu item can be chosen, so it is never null here.
            if (screen.equals("live"))
                show(new CategoryTabsFragment(), new Bundle());
            else if (screen.equals("vod"))
                show(new MainFragment(), new Bundle());
            else
                show(new ChannelTabsFragment(), new Bundle());
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Plays with the default player, or asks for one when there is none.
     */
    @Override
    public void onChannelSelected(final Channel channel) {
        // The player id is stored as a string. "-1", also the default when nothing is stored,
        // means no default player.
        String player = PreferenceManager.getDefaultSharedPreferences(this)
                .getString(getString(R.string.key_default_player), "-1");
        if (player.equals("-1")) {
            new PlayerSelectorDialog(this).show(new PlayerSelectorDialog.PlayerChoiceListener() {
                @Override
                public void onPlayerSelected(int playerId) {
                    play(channel, playerId);
                }
            }, !channel.isLive());
        } else {
            // A stored value that is not a number throws NumberFormatException here.
            play(channel, Integer.parseInt(player));
        }
    }

    /**
     * Id -1, a closed chooser, plays nothing.
     */
    private void play(Channel channel, int playerId) {
        String url = "http://" + SolidIPTV.serverInfo.getUrl() + ":" + SolidIPTV.serverInfo.getPort()
                + (channel.isLive() ? "/live/" : "/movie/")
                + SolidIPTV.userInfo.getUsername() + "/" + SolidIPTV.userInfo.getPassword() + "/" + channel.getStreamId()
                + (channel.isLive() ? ".ts" : "." + channel.getContainerExtension());
        String name = channel.getName();
        String userAgent = getString(R.string.user_agent);
        // Id 1 and any unlisted id start no player.
        if (playerId == 0)
            PlayerLauncher.playWithMxPlayer(this, name, url, userAgent);
        else if (playerId == 2)
            PlayerLauncher.playWithXmtv(this, name, url, userAgent);
        else if (playerId == 3)
            PlayerLauncher.playWithVitamio(this, name, url, userAgent);
        else if (playerId == 4)
            PlayerLauncher.playWithVlc(this, name, url);
        else if (playerId == 5)
            PlayerLauncher.playWithLocalCast(this, name, url);
        else if (playerId == 6)
            PlayerLauncher.playWithWebCast(this, name, url, userAgent);
    }
}
