/*
 * Runs a started, sticky service that checks the status media folders every ten seconds and,
 * depending on saved preferences, either auto-saves new image and video files or posts an alert
 * when new ones appear. onCreate reads the preferences once into fields, builds the folder paths
 * and starts a Timer. On each tick a ScanTimerTask posts a ScanPostRunnable to the handler, which
 * calls scanStatusFolders on the thread that created the service. For each folder, the newest
 * modification time seen so far is stored in shared preferences under "DATE_" plus the folder
 * path, so both modes share one baseline. onDestroy cancels the timer.
 */
package saver.status.saver.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import saver.status.saver.FileUtils;
import saver.status.saver.MainActivity;
import saver.status.saver.R;

public class FileObserverService extends Service {

    /**
     * Name of the folder under external storage in which an existing file of the same name marks a
     * status as already saved.
     */
    public String appName = "Status Saver";
    public String pathWhatsApp;
    public String pathDualSpace;
    public String pathGbWhatsApp;
    public String pathBusiness;
    public String pathParallelSpace;
    public String pathParallelSpaceLite;
    String whatsAppDir = "/WhatsApp";
    /**
     * Filled from the dual location preference in onCreate; it is used as a full path, not
     * appended to external storage.
     */
    String dualSpaceLocation = "";
    String gbWhatsAppDir = "/GBWhatsApp";
    String businessDir = "/WhatsApp Business";
    String parallelSpaceDir = "/parallel_intl/0/WhatsApp";
    String parallelSpaceLiteDir = "/parallel_lite/0/WhatsApp";
    SharedPreferences preferences;
    Timer timer;
    TimerTask timerTask;
    /**
     * Created without a Looper argument, so it binds to the thread constructing the service, and
     * every scan runs on that thread.
     */
    final Handler handler = new Handler();
    /**
     * These flags are snapshots taken once in onCreate; later preference changes apply to them
     * only after the service is created again.
     */
    boolean showGbStatus;
    boolean showDualStatus;
    boolean showBusinessStatus;
    boolean showParallelSpaceStatus;
    boolean showParallelSpaceLiteStatus;
    boolean notifyEnabled;
    boolean autoSaveImage;
    boolean autoSaveVideo;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //read settings, build the status paths and start timer
        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Each extra folder is scanned by default until its show preference is turned off.
        showGbStatus = preferences.getBoolean(getString(R.string.pref_show_gb_status), true);
        showDualStatus = preferences.getBoolean(getString(R.string.pref_show_dual_status), true);
        showBusinessStatus = preferences.getBoolean(getString(R.string.pref_show_business_status), true);
        showParallelSpaceStatus = preferences.getBoolean(getString(R.string.pref_show_parallel_space_status), true);
        showParallelSpaceLiteStatus = preferences.getBoolean(getString(R.string.pref_show_parallel_space_lite_status), true);

        // Notify defaults to on and both auto-save options to off, so a service started with
        // untouched preferences only sends alerts.
        notifyEnabled = preferences.getBoolean(getString(R.string.pref_notify), true);
        autoSaveImage = preferences.getBoolean(getString(R.string.pref_auto_save_image), false);
        autoSaveVideo = preferences.getBoolean(getString(R.string.pref_auto_save_video), false);


        // With an empty location the dual path becomes just "/Media/.Statuses"; if that folder
        // cannot be listed, the scanners get a null listing and do nothing.
        dualSpaceLocation = preferences.getString(getString(R.string.pref_dual_loc), "");
        // Each path points to the hidden .Statuses folder under that app's Media folder on
        // external storage.
        pathWhatsApp = Environment.getExternalStorageDirectory().toString() + whatsAppDir + "/Media/.Statuses";
        pathParallelSpace = Environment.getExternalStorageDirectory().toString() + parallelSpaceDir + "/Media/.Statuses";
        pathDualSpace = dualSpaceLocation + "/Media/.Statuses";
        pathGbWhatsApp = Environment.getExternalStorageDirectory().toString() + gbWhatsAppDir + "/Media/.Statuses";
        pathBusiness = Environment.getExternalStorageDirectory().toString() + businessDir + "/Media/.Statuses";
        pathParallelSpaceLite = Environment.getExternalStorageDirectory().toString() + parallelSpaceLiteDir + "/Media/.Statuses";
        // The timer starts with zero delay, so the first scan follows creation right away.
        startTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //stop timer

        stopTimer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is never read, so a null intent from a sticky restart causes no problem here.
        super.onStartCommand(intent, flags, startId);
        String channelId;
        // Below Android O none of this block runs, so there the service is never moved to the
        // foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            boolean notifyEnabled = prefs.getBoolean(getString(R.string.pref_notify), true);
            boolean autoSaveImage = prefs.getBoolean(getString(R.string.pref_auto_save_image), false);
            boolean autoSaveVideo = prefs.getBoolean(getString(R.string.pref_auto_save_video), false);
            // Example: with notify and image auto-save on, the text is "New Status Will Notify,
            // Auto save Image"; with everything off it stays empty.
            String message = "";
            if (notifyEnabled) {
                message = "New Status Will Notify,";
            }

            if (autoSaveImage && autoSaveVideo) {
                message += " Auto save Image, Video";
            } else if (autoSaveImage) {
                message += " Auto save Image";
            } else if (autoSaveVideo) {
                message += " Auto save Video";
            }

            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationManager notificationManager = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channelId = createServiceChannel(notificationManager);
            } else {
                channelId = "";
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
            builder.setContentIntent(contentIntent);
            // Ongoing keeps the user from swiping away the notification that holds the service in
            // the foreground.
            builder.setOngoing(true);
            builder.setSmallIcon(R.drawable.ic_saver_status_24dp);
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setContentTitle("Status Saver");
            builder.setContentText(message);

            builder.setCategory("service");

            Notification notification = builder.build();
            // Id 101 keeps the foreground notification separate from the alert notifications,
            // which use id 0.
            startForeground(101, notification);


        }
        // START_STICKY asks the system to recreate the service after killing it, which runs
        // onCreate again and restarts the timer.
        return Service.START_STICKY;
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private String createServiceChannel(NotificationManager notificationManager) {
        String channelId = "my_service_channelid";
        String channelName = "My Foreground Service";
        // The next line overrides the importance given here, so the channel is created at default
        // importance; calling this again with the same id does not create a second channel.
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        channel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(channel);
        return channelId;
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private String createJustNotifyChannel(NotificationManager notificationManager) {
        // A separate channel lets the arrival and saved alerts be controlled apart from the
        // ongoing service notification.
        String channelId = "my_service_channelid just";
        String channelName = "My notification just";
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        channel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(channel);
        return channelId;
    }

    //Scan the enabled Status Folders and either auto save or notify about new statuses
    final void scanStatusFolders() {
        // Runs every ten seconds, and each folder is handled in exactly one mode: auto-save takes
        // precedence over notify, so while either auto-save option is on, no arrival alert is
        // shown.
        Log.d(MainActivity.logTag, "Watching Status timer...");

            // The main WhatsApp folder has no show flag and is always scanned.
            if (autoSaveImage || autoSaveVideo)
                saveNewStatuses(new File(pathWhatsApp),pathWhatsApp);
            else if (notifyEnabled)
                checkForNewStatus(new File(pathWhatsApp),pathWhatsApp);

            // Each extra folder is scanned only while the show flag read in onCreate is set.
            if (showDualStatus) {
                if (autoSaveImage || autoSaveVideo)
                    saveNewStatuses(new File(pathDualSpace),pathDualSpace);
                else if (notifyEnabled)
                    checkForNewStatus(new File(pathDualSpace),pathDualSpace);
            }


            if (showGbStatus) {
                if (autoSaveImage || autoSaveVideo)
                    saveNewStatuses(new File(pathGbWhatsApp),pathGbWhatsApp);
                else if (notifyEnabled)
                    checkForNewStatus(new File(pathGbWhatsApp),pathGbWhatsApp);
            }

            if (showBusinessStatus) {
                if (autoSaveImage || autoSaveVideo)
                    saveNewStatuses(new File(pathBusiness),pathBusiness);
                else if (notifyEnabled)
                    checkForNewStatus(new File(pathBusiness),pathBusiness);
            }

            if (showParallelSpaceStatus) {
                if (autoSaveImage || autoSaveVideo)
                    saveNewStatuses(new File(pathParallelSpace),pathParallelSpace);
                else if (notifyEnabled)
                    checkForNewStatus(new File(pathParallelSpace),pathParallelSpace);
            }

            if (showParallelSpaceLiteStatus) {
                if (autoSaveImage || autoSaveVideo)
                    saveNewStatuses(new File(pathParallelSpaceLite),pathParallelSpaceLite);
                else if (notifyEnabled)
                    checkForNewStatus(new File(pathParallelSpaceLite),pathParallelSpaceLite);
            }

    }

    //create the scan task run by the timer
    public void createTimerTask() {
        // A TimerTask can be scheduled only once, so each new timer in startTimer needs a fresh
        // task.
        timerTask = new ScanTimerTask(this);
    }

    void checkForNewStatus(File watchDir, String key) {

        Log.d(MainActivity.logTag, "scanning for notify. " + key);

        // The stored value is the newest modification time seen in this folder, and 0 means the
        // folder has never been scanned.
        long lastStatusCheckTime = preferences.getLong("DATE_" + key, 0);
        boolean isNewStatusFileAvailable = false;
        long latestStatusTime = lastStatusCheckTime;

        File[] watchFiles = watchDir.listFiles();
        if (watchFiles != null) {
            for (int i = 0; i < watchFiles.length; i++) {
                // The comparison is strictly greater, so a file whose time equals the stored one
                // does not count as new.
                if (latestStatusTime < watchFiles[i].lastModified()) {
                    isNewStatusFileAvailable = true;
                    latestStatusTime = watchFiles[i].lastModified();
                }
            }
        }

        // Example: with stored 0, files at 1000 and 2000 store 2000 and no alert is shown; a later
        // file at 3000 stores 3000 and triggers the alert, so the first scan only sets the
        // baseline.
        if (notifyEnabled && isNewStatusFileAvailable) {
            preferences.edit().putLong("DATE_" + key, latestStatusTime).apply();
            if (lastStatusCheckTime != 0)
                showNotifyNotification();
        }
    }

    //The following all the new status are saved
    void saveNewStatuses(File watchDir, String key) {
        // Uses the same per-folder key as checkForNewStatus, so switching between modes keeps the
        // baseline.
        long lastStatusCheckTime = preferences.getLong("DATE_" + key, 0);
        Log.d(MainActivity.logTag, "scanning for save. " + key + " - " + lastStatusCheckTime);

        ArrayList<File> newStatuses = null;
        long latestStatusTime = lastStatusCheckTime;


        File[] watchFiles = watchDir.listFiles();
        if (watchFiles != null) {
            for (int i = 0; i < watchFiles.length; i++) {
                // Only the existence of this destination is checked here; the actual copying is
                // done by FileUtils.saveFile in saveSupportedFiles.
                File dest = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/" + appName + "/" + watchFiles[i].getName());
                //Save if the Status is never saved and new Status is available
                if (!dest.exists() && lastStatusCheckTime < watchFiles[i].lastModified()) {
                    // Tracks the newest time among the new files only.
                    if (latestStatusTime < watchFiles[i].lastModified()) {
                        latestStatusTime = watchFiles[i].lastModified();
                    }
                    // The list is created on first use, so null afterwards means no new file was
                    // found and nothing is stored.
                    if (newStatuses == null) {
                        newStatuses = new ArrayList<>();
                    }
                    newStatuses.add(watchFiles[i]);
                    Log.d(MainActivity.logTag, "adding array for save. " + watchFiles[i].getName());

                }
            }
        }
        if (newStatuses != null) {
            // The time is stored before saving, so a file whose save fails is not retried later
            // unless its modification time rises above the stored one.
            preferences.edit().putLong("DATE_" + key, latestStatusTime).apply();
            // On a folder's first scan the stored time is 0, so the && skips saveSupportedFiles
            // and existing statuses only set the baseline. Example: files at 1000 and 2000 store
            // 2000; a later file at 3000 is saved and triggers the saved alert.
            if (lastStatusCheckTime != 0 && saveSupportedFiles(newStatuses,key))
                // show saved notification if at least one file was saved
                showSavedNotification();
        }
    }

    //Saves the image and video files (.jpg, .mp4, ...) allowed by the auto save settings
    boolean saveSupportedFiles(ArrayList<File> files, String key) {
        // Preferences are read again here, so an image or video toggle takes effect on the next
        // scan, while the choice between saving and notifying still comes from the onCreate
        // values.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        boolean autoSaveImage = prefs.getBoolean(getString(R.string.pref_auto_save_image), false);
        boolean autoSaveVideo = prefs.getBoolean(getString(R.string.pref_auto_save_video), false);
        boolean saved = false;
        for (int i = 0; i < files.size(); i++) {
            // Extension checks are case-sensitive, so a name ending in ".JPG" matches neither
            // list, and exists() skips files deleted since the listing.
            if (autoSaveImage
                    && files.get(i).exists()
                    && (files.get(i).getName().endsWith(".jpg")
                    || files.get(i).getName().endsWith(".gif")
                    || files.get(i).getName().endsWith(".png")
                    || files.get(i).getName().endsWith(".jpeg"))) {
                if (FileUtils.saveFile(files.get(i), getBaseContext(), "Image"))
                    saved = true;
            }
            if (autoSaveVideo
                    && files.get(i).exists()
                    && (files.get(i).getName().endsWith(".mp4") || files.get(i).getName().endsWith(".3gp") || files.get(i).getName().endsWith(".avi") || files.get(i).getName().endsWith(".mkv"))) {
                if (FileUtils.saveFile(files.get(i), getBaseContext(), "Video"))
                    saved = true;
            }
        }
        // True if at least one file was saved; failures of other files do not change the result.
        return saved;
    }

    //Sending the notification alert. And triggering on clicking that
    void showNotifyNotification() {


        Log.d(MainActivity.logTag, "JUST NOTIFY arrived");
        String channelId;
        // Request code 0 with FLAG_UPDATE_CURRENT means all three notifications share one
        // PendingIntent that opens MainActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createJustNotifyChannel(notificationManager);
        } else {
            channelId = "";
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(R.drawable.ic_saver_status_24dp);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setContentTitle("Status Saver");
        builder.setContentText("New Status Arrived tap to save it.");
        // Auto-cancel removes the alert once it is tapped.
        builder.setAutoCancel(true);

        // Id 0 is shared with showSavedNotification, so a newer alert replaces the older one
        // instead of stacking.
        notificationManager.notify(0, builder.build());
    }

    //Sending the auto save notification
    void showSavedNotification() {

        Log.d(MainActivity.logTag, "JUST NOTIFY saved");
        String channelId;
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createJustNotifyChannel(notificationManager);
        } else {
            channelId = "";
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(R.drawable.ic_saver_status_24dp);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setContentTitle("Status Saver");
        builder.setContentText("New Status Saved");
        builder.setAutoCancel(true);

        // Uses the same id as the arrival alert, so only the latest of the two is shown.
        notificationManager.notify(0, builder.build());
    }

    //Run the status scan every 10 seconds
    public void startTimer() {
        timer = new Timer();
        createTimerTask();
        // Timer runs the task on its own background thread every 10000 ms, and the task only posts
        // the scan to the handler.
        timer.schedule(timerTask, 0, 10000);
    }

    //Stop background timer
    public void stopTimer() {
        // The null check makes repeated calls harmless; a cancelled Timer cannot be reused, so
        // startTimer always builds a new one.
        if (timer != null) {
            Log.d(MainActivity.logTag, "TIMER STOPED");
            timer.cancel();
            timer = null;
        }
    }

}
