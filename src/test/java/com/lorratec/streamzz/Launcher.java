/*
 * Starts the panel and MainActivity and asserts nothing; it prints what loaded and writes a PNG of
 * the screen. Tabs appear only after the channel list answer arrives, so the test polls the tab
 * count before it reads the tabs and the grid.
 */
package com.lorratec.streamzz;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * Starts the app: the panel stand-in, then MainActivity under Robolectric. Prints the category tabs
 * and the first tab's channels, and draws the screen to target/screenshot.png. Run by name only:
 * mvn -B test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class Launcher {
    @Test
    public void launch() throws Exception {
        Panel.start();
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        final TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        Panel.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabs.getTabCount() > 0;
            }
        });
        System.out.println("Categories: " + Panel.texts(tabs));
        GridView grid = (GridView) activity.findViewById(R.id.gridview_channels);
        // The grid shows the first tab, so its adapter items are that category's Channel objects.
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            System.out.println("  " + ((Channel) grid.getAdapter().getItem(i)).getName());
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, set by the w480dp-h800dp qualifier;
        // native graphics mode makes draw put real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/screenshot.png");
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: target/screenshot.png");
    }
}
