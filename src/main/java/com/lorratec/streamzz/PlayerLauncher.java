/*
 * Starts playback of a stream URL in one of several external player apps or in the in-app
 * VitamioActivity. Every launcher uses startActivityForResult with REQUEST_CODE_PLAYER, so the
 * caller can recognise the player's return. Each external launcher first checks its package with
 * isPackageInstalled. When the package is missing, one launcher shows its own download dialog and
 * the rest use promptInstall, which links to the store and, when a default player is set, also
 * offers settings. The user agent is passed in a different form for each player, and one player
 * receives none.
 */
package com.lorratec.streamzz;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import java.util.ArrayList;

public class PlayerLauncher {
    /**
     * The request code shared by every launcher, so onActivityResult can match any player's return
     * on this one value.
     */
    public static final int REQUEST_CODE_PLAYER = 598;

    /**
     * Starts the player by explicit package and class name. The user agent is appended to the
     * "path" extra after a space, so url U and agent A give "U user-agent=A". When the package is
     * missing, the dialog's positive button opens a direct APK download through ACTION_VIEW
     * instead of the store.
     */
    public static void playWithXmtv(final Activity activity, String name, String url, String userAgent) {
        String otherPackage = "com.xmtvplayer.watch.live.streams";
        if (isPackageInstalled(activity, otherPackage)) {
            Bundle bundle = new Bundle();
            bundle.putString("path", url + " user-agent=" + userAgent);
            bundle.putString("name", name);
            Intent intent = new Intent();
            intent.setClassName("com.xmtvplayer.watch.live.streams", "org.zeipel.videoplayer.XMTVPlayer");
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, REQUEST_CODE_PLAYER);
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle("Information")
                    .setMessage("To play this stream you need XMTV, press OK to start downloading")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent market = new Intent(Intent.ACTION_VIEW);
                            market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            market.setData(Uri.parse("http://download.xmtvplayer.com:8080/apk/xmtvplayer.apk"));
                            activity.startActivity(market);
                        }
                    }).setNegativeButton(android.R.string.no, null).setIcon(R.drawable.ic_info_black_24dp)
                    .show();
        }
    }

    /**
     * Returns the ".pro" package when it is installed and otherwise returns the ".ad" package
     * without checking it. playWithMxPlayer calls this only after confirming that one of the two
     * is present.
     */
    public static String getPreferredMxPlayerPackage(Context context) {
        String proVersion = "com.mxtech.videoplayer.pro";
        String adVersion = "com.mxtech.videoplayer.ad";
        if (isPackageInstalled(context, proVersion)) {
            return proVersion;
        } else {
            return adVersion;
        }
    }

    public static void playWithMxPlayer(final Activity activity, String name, final String url, final String userAgent) {
        if (isPackageInstalled(activity, "com.mxtech.videoplayer.pro") ||
                isPackageInstalled(activity, "com.mxtech.videoplayer.ad")) {
            Bundle extras = new Bundle();
            extras.putString("title", name);
            extras.putBoolean("secure_uri", true);
            extras.putInt("position", 0);
            extras.putInt("video_zoom", 0);
            extras.putBoolean("sticky", false);
            // The user agent is passed as a "headers" array of alternating names and values, here
            // a single pair.
            extras.putStringArray("headers", new String[]{"User-Agent", userAgent});

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.putExtras(extras);
            intent.setDataAndType(Uri.parse(url), "video/*");
            String player = getPreferredMxPlayerPackage(activity);
            // Restricting the ACTION_VIEW intent to the chosen package skips the app chooser and
            // keeps other video apps from receiving it.
            intent.setPackage(player);
            activity.startActivityForResult(intent, REQUEST_CODE_PLAYER);
        } else {
            // When neither variant is installed, the install prompt points at the ".ad" package.
            promptInstall(activity, "MX Player", "com.mxtech.videoplayer.ad");
        }
    }

    /**
     * Passes only the URL and title, so this player receives no user agent.
     */
    public static void playWithVlc(final Activity activity, String name, final String url) {
        if (isPackageInstalled(activity, "org.videolan.vlc")) {
            Bundle extras = new Bundle();
            extras.putString("title", name);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.putExtras(extras);
            intent.setDataAndType(Uri.parse(url), "video/*");
            intent.setPackage("org.videolan.vlc");
            activity.startActivityForResult(intent, REQUEST_CODE_PLAYER);
        } else {
            promptInstall(activity, "VLC Player", "org.videolan.vlc");
        }
    }

    /**
     * Runs the in-app player without any package check, passing the URL, title and user agent as
     * plain extras.
     */
    public static void playWithVitamio(final Activity activity, String name, final String url, String userAgent) {
        Intent intent = new Intent(activity, VitamioActivity.class);
        intent.putExtra("path", url);
        intent.putExtra("title", name);
        intent.putExtra("user-agent", userAgent);
        activity.startActivityForResult(intent, REQUEST_CODE_PLAYER);
    }

    public static void playWithLocalCast(final Activity activity, String name, String url) {
        String otherPackage = "de.stefanpledl.localcast";
        if (isPackageInstalled(activity, otherPackage)) {
            Bundle extras = new Bundle();
            extras.putString("title", name);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.putExtras(extras);
            intent.setDataAndType(Uri.parse(url), "video/*");
            intent.setPackage(otherPackage);

            // The package can be installed and still have no activity that accepts this video
            // intent. The resulting ActivityNotFoundException is caught and a toast suggests
            // another player.
            try {
                activity.startActivityForResult(intent, REQUEST_CODE_PLAYER);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(activity, "Unable to start LocalCast Player. Please try another player", Toast.LENGTH_SHORT).show();
            }
        } else {
            promptInstall(activity, "LocalCast Player", otherPackage);
        }
    }

    static void playWithWebCast(final Activity activity, String name, String url, String userAgent) {
        String otherPackage = "com.instantbits.cast.webvideo";
        if (isPackageInstalled(activity, otherPackage)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage(otherPackage);
            intent.setDataAndType(Uri.parse(url), "video/*");
            intent.putExtra("title", name);

            // Headers are collected in a list and attached only when it is non-empty, so an empty
            // user agent sends no "headers" extra. userAgent must be non-null because isEmpty is
            // called on it.
            ArrayList<String> args = new ArrayList<String>();

            intent.putExtra("secure_uri", true);

            if (!userAgent.isEmpty()) {
                args.add("User-Agent");
                args.add(userAgent);
            }


            if (args.size() > 0) {
                intent.putExtra("headers", args.toArray(new String[args.size()]));
            }

            try {
                activity.startActivityForResult(intent, REQUEST_CODE_PLAYER);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(activity, "Unable to start Web Cast Video Player. Please try another player", Toast.LENGTH_SHORT).show();
            }
        } else {
            promptInstall(activity, "Web Cast Video Player", otherPackage);
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * case maps to false. The GET_ACTIVITIES flag only widens the returned info and does not
     * change the outcome.
     */
    private static boolean isPackageInstalled(Context context, String packagename) {
        PackageManager packageManager = context.getPackageManager();
        boolean installed = false;
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Reads the default-player preference, where "-1" is also the fallback when the value is
     * unset. When it is "-1", the dialog just says the app is missing. Otherwise it blames the
     * configured default and adds a neutral button that opens settings through
     * NameUtils.openSettings.
     */
    private static void promptInstall(final Context context, final String appName, final String packageName) {
        String defaultPlayer = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_default_player), "-1");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Important");

        if (defaultPlayer.equals("-1")) {
            builder.setMessage(appName + " is not installed. Click the button below to download it or choose some other player");
        } else {
            builder.setMessage(appName + " is selected as the default player but it is not installed in your device." +
                    " Click the button below to download it or go to settings to change default player")
                    .setNeutralButton("Go to settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NameUtils.openSettings(context);
                        }
                    });
        }
        builder.setPositiveButton("Install", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Tries the market: scheme for the installed store app first. If no activity
                // handles it, the catch opens the store's web page for the same package id.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        }).setNegativeButton("Cancel", null).show();
    }
}
