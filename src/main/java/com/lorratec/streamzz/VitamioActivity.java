/*
 * Full-screen video player built on Vitamio's VideoView. It plays the URL in the "path" extra,
 * sends the "user-agent" extra as an HTTP header, and shows the "title" extra in the media
 * controller. A loading overlay shows on every resume and is hidden once the player is prepared
 * and starts. Onresume also hides the system bars using the method the platform version supports.
 * Finishing playback closes the activity, and so does a playback error, once the error dialog is
 * dismissed.
 */
package com.lorratec.streamzz;

import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.HashMap;
import java.util.Map;

public class VitamioActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private VideoView videoView;

    private LinearLayout loadingLayout;
    private TextView loadRateView, downloadRateView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Vitamio.isInitialized(this);
        setContentView(R.layout.activity_vitamio);

        Intent intent = getIntent();
        String video = intent.getStringExtra("path");
        String title = intent.getStringExtra("title");
        final String userAgent = intent.getStringExtra("user-agent");

        videoView = (VideoView) findViewById(R.id.buffer);
        loadingLayout = (LinearLayout) findViewById(R.id.linearlayout_1);
        downloadRateView = (TextView) findViewById(R.id.download_rate);
        downloadRateView.setTextColor(Color.parseColor("#FFC107"));
        loadRateView = (TextView) findViewById(R.id.load_rate);
        loadRateView.setTextColor(Color.parseColor("#FFC107"));

        // The "path" extra is required, because Uri.parse rejects null.
        Uri videoUri = Uri.parse(video);
        Map<String, String> header = new HashMap<String, String>();

        Log.i("mytag", userAgent);
        // The map holds one "headers" entry whose value is a raw header block ending in CRLF.
        String headers = "User-Agent: " + userAgent + "\r\n";

        header.put("headers", headers);
        videoView.setVideoURI(videoUri, header);

        MediaController controller = new MediaController(this);
        controller.setFileName(title);
        videoView.setMediaController(controller);
        videoView.requestFocus();
        videoView.setVideoLayout(2, 0);
        videoView.getHolder().setFormat(PixelFormat.RGBX_8888);
        videoView.setVideoQuality(MediaPlayer.VIDEOQUALITY_HIGH);

        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        // Playback starts only once the stream is prepared, and the overlay is hidden at that same
        // point.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setPlaybackSpeed(1.0f);
                videoView.start();
                loadingLayout.setVisibility(View.GONE);
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Re-shows the overlay and clears the rate texts each time the activity resumes.
            loadingLayout.setVisibility(View.VISIBLE);
            downloadRateView.setText("");
            loadRateView.setText("");
            // Versions before Jelly Bean get the window fullscreen flags. Later versions hide the
            // bars through system UI flags, and KitKat and above add immersive sticky so swiped-in
            // bars hide again by themselves.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            else {
                View decorView = getWindow().getDecorView();
                final int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN : View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
                decorView.setSystemUiVisibility(flags);

                final ActionBar actionBar = getActionBar();
                if (actionBar != null) {
                    // Checks if the action bar is present
                    actionBar.hide();
                }

                // Re-applies the flags whenever the system bars come back
                decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // A cleared fullscreen bit means the bars have come back, so the same
                        // flags are applied again.
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            decorView.setSystemUiVisibility(flags);
                        }
                    }
                });
            }

        } catch (Exception e) {
            // Any failure while setting up fullscreen is only logged, and playback setup
            // continues.
            e.printStackTrace();
        }

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        finish();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        AlertDialog.Builder alert = new AlertDialog.Builder(VitamioActivity.this);
        // The dismiss listener runs whether the dialog is closed with OK or closed another way, so
        // the activity closes in both cases. Returning true reports the error as handled.
        alert.setMessage("Can't Play This Link").setPositiveButton("OK", null).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        }).show();
        return true;
    }

}
