package com.lorratec.streamzz;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

/**
 * The launcher. It holds the channel screens in fragment_holder and opens the live channels first.
 */
public class MainActivity extends AppCompatActivity implements OnChannelSelectedListener {
    private boolean isGrid = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        showChannelList("live");
    }

    private void showChannelList(String mode) {
        ChannelListFragment fragment = new ChannelListFragment();
        Bundle args = new Bundle();
        args.putString("link", getString(R.string.panel_link));
        args.putString("mode", mode);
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
    public void onChannelSelected(Channel channel) {
    }
}
