/*
 * Starts the status watcher as a foreground service when a broadcast arrives, but only if arrival
 * notifications, image auto-save or video auto-save are turned on in the default shared
 * preferences.
 */
package saver.status.saver.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import saver.status.saver.R;

/**
 * Start service if enable when boot.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Gets the user's notification and auto save preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Each of these preferences defaults to false here, so with untouched settings the
        // receiver starts nothing.
        boolean notifyEnabled = prefs.getBoolean(context.getString(R.string.pref_notify), false);
        boolean autoSaveImage = prefs.getBoolean(context.getString(R.string.pref_auto_save_image), false);
        boolean autoSaveVideo = prefs.getBoolean(context.getString(R.string.pref_auto_save_video), false);
        if (notifyEnabled || autoSaveImage || autoSaveVideo) {
            //start service
            Intent serviceIntent = new Intent(context, FileObserverService.class);
            // startForegroundService requires the service to call startForeground soon after
            // starting; FileObserverService does this in onStartCommand on Android O and later.
            ContextCompat.startForegroundService(context, serviceIntent);
        }
    }
}
