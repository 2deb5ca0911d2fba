package com.lorratec.streamzz;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Panel.start();
    }

    private TabLayout tabs() {
        return (TabLayout) activity.findViewById(R.id.tabs);
    }

    @Test
    public void startShowsLiveCategoriesAsTabsAndFirstCategoryInGrid() throws Exception {
        activity = Robolectric.setupActivity(MainActivity.class);
        Panel.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabs().getTabCount() > 0;
            }
        });
        assertEquals(Arrays.asList("News", "Sports", "Kids"), Panel.texts(tabs()));
        GridView grid = (GridView) activity.findViewById(R.id.gridview_channels);
        assertEquals(View.VISIBLE, grid.getVisibility());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            names.add(((Channel) grid.getAdapter().getItem(i)).getName());
        assertEquals(Arrays.asList("World News 24", "City News", "Business Today"), names);
    }
}
