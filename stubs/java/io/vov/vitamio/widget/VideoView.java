/*
 * Stand-in for Vitamio's VideoView: hands the address and headers to android.media.MediaPlayer,
 * prepares it asynchronously and relays prepared, completion and error to the Vitamio listeners.
 * A source that cannot be opened is reported as an error. Layout and quality are plain settings.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

import java.util.HashMap;
import java.util.Map;

public class VideoView extends SurfaceView {
    private final MediaPlayer vitamioPlayer = new MediaPlayer();
    private android.media.MediaPlayer player;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaController mediaController;
    private int videoLayout, videoQuality;
    private float aspectRatio;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Vitamio takes its headers as raw "Name: value" lines under the key "headers"; the platform
     * player takes one entry per header. The source opens once the view is attached, when the
     * listeners are set.
     */
    public void setVideoURI(final Uri uri, Map<String, String> headers) {
        final Map<String, String> playerHeaders = new HashMap<>();
        for (String line : headers.get("headers").split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0)
                playerHeaders.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
        }
        post(new Runnable() {
            @Override
            public void run() {
                open(uri, playerHeaders);
            }
        });
    }

    private void open(Uri uri, Map<String, String> headers) {
        // No display surface is given to this player, so no picture is drawn, whereas Vitamio's
        // VideoView renders into the view.
        player = new android.media.MediaPlayer();
        player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                if (preparedListener != null)
                    preparedListener.onPrepared(vitamioPlayer);
            }
        });
        player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                if (completionListener != null)
                    completionListener.onCompletion(vitamioPlayer);
            }
        });
        player.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                return errorListener != null && errorListener.onError(vitamioPlayer, what, extra);
            }
        });
        try {
            player.setDataSource(getContext(), uri, headers);
            player.prepareAsync();
        } catch (Exception e) {
            if (errorListener != null)
                errorListener.onError(vitamioPlayer, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void start() {
        player.start();
    }

    public void setMediaController(MediaController controller) {
        mediaController = controller;
    }

    /**
     * These are only stored here, whereas Vitamio's VideoView resizes the picture to the layout
     * mode and aspect ratio.
     */
    public void setVideoLayout(int layout, float aspectRatio) {
        videoLayout = layout;
        this.aspectRatio = aspectRatio;
    }

    public void setVideoQuality(int quality) {
        videoQuality = quality;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }
}
