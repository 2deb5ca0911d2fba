/*
 * Robolectric tests of VitamioActivity against ShadowMediaPlayer. A stream the shadow knows plays,
 * hides the linearlayout_1 view and finishes the screen on completion. A stream set to fail shows
 * an error dialog whose button finishes the screen. setUp records the MediaPlayer the activity
 * creates so the tests can check and drive it, and builds the data source the fake media is
 * registered under.
 */
package com.lorratec.streamzz;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VitamioActivityTest {
    /**
     * The same live address PlayerTest expects for the first channel.
     */
    private static final String PATH = "http://localhost:18089/live/demo/demo/1.ts";
    /**
     * Filled by the create listener with the last MediaPlayer constructed.
     */
    private final MediaPlayer[] player = new MediaPlayer[1];
    private DataSource source;

    @Before
    public void setUp() {
        // addMediaInfo and addException match by this source, so it must carry the address and
        // User-Agent header that play() passes.
        source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(PATH),
                Collections.singletonMap("User-Agent", "Streamzz"));
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer mediaPlayer, ShadowMediaPlayer shadow) {
                player[0] = mediaPlayer;
            }
        });
    }

    /** Starts the player screen with the extras PlayerLauncher.playWithVitamio gives it. */
    private VitamioActivity play() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VitamioActivity.class)
                .putExtra("path", PATH).putExtra("title", "World News 24").putExtra("user-agent", "Streamzz");
        VitamioActivity activity = Robolectric.buildActivity(VitamioActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void preparedStreamPlaysAndHidesTheOverlayAndCompletionFinishes() {
        // 60000 ms of media with no preparation delay, so preparing completes when the looper
        // idles inside play().
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(60000, 0));
        VitamioActivity activity = play();
        assertTrue(player[0].isPlaying());
        assertEquals(View.GONE, activity.findViewById(R.id.linearlayout_1).getVisibility());
        assertFalse(activity.isFinishing());
        // Simulates the stream reaching its end.
        shadowOf(player[0]).invokeCompletionListener();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void errorSaysSoAndDismissingFinishes() {
        // setDataSource now throws this IOException, so playback never starts and the view stays
        // visible.
        ShadowMediaPlayer.addException(source, new IOException("unreachable"));
        VitamioActivity activity = play();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Can't Play This Link", shadowOf(dialog).getMessage().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearlayout_1).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
