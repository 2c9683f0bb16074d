/*
 * Tests the file-watching service and its triggers under Robolectric. The tests set the three
 * preferences and write files under emulated storage. They start the service, run its timer task
 * by hand and check foreground text, posted notifications and copies under "Status Saver". The
 * helpers must be used in order: settings before start, start before tick, since the service reads
 * the preferences when it starts.
 */
package saver.status.saver.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;

import saver.status.saver.MainActivity;
import saver.status.saver.Support;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    @Before
    public void grant() {
        // Runs before every test, so each one starts with storage access granted.
        Support.grantStorage();
    }

    /**
     * commit() writes synchronously, so the service or activity built next already sees the new
     * values.
     */
    static void settings(boolean notify, boolean image, boolean video) {
        PreferenceManager.getDefaultSharedPreferences(Support.app()).edit()
                .putBoolean("pref_notify", notify).putBoolean("pref_auto_save_image", image).putBoolean("pref_auto_save_video", video).commit();
    }

    static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    static Notification posted() {
        NotificationManager manager = (NotificationManager) Support.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted with id 0. It is null while nothing has been posted, which
        // the assertNull checks rely on.
        return shadowOf(manager).getNotification(0);
    }

    /** Starts the service and lets the scan its timer posts at once run on the main looper. */
    static FileObserverService start() throws InterruptedException {
        // Starts with flags 0 and start id 1.
        ServiceController<FileObserverService> controller = Robolectric.buildService(FileObserverService.class).create().startCommand(0, 1);
        // The timer posts from its own thread, so this polls up to 500 times at 10 ms, at most
        // about five seconds, until the main looper has work queued.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        Support.idle();
        return controller.get();
    }

    /** Runs the service's own timer task once, as the timer does every ten seconds. */
    static void tick(FileObserverService service) {
        service.timerTask.run();
        Support.idle();
    }

    @Test
    public void mainScreenStartsTheServiceOnlyWhenASettingNeedsIt() {
        settings(false, false, false);
        Robolectric.buildActivity(MainActivity.class).setup();
        // With every setting off, the screen stops the service instead of starting it.
        assertNull(shadowOf(Support.app()).getNextStartedService());
        assertEquals(FileObserverService.class.getName(), shadowOf(Support.app()).getNextStoppedService().getComponent().getClassName());

        settings(false, false, true);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(FileObserverService.class.getName(), shadowOf(Support.app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void foregroundTextTellsTheMode() throws Exception {
        // Each expected text pairs with the mode at the same index. For example, index 1 is notify
        // plus image, giving "New Status Will Notify, Auto save Image".
        String[] expected = {"New Status Will Notify,", "New Status Will Notify, Auto save Image", " Auto save Video", " Auto save Image, Video"};
        boolean[][] modes = {{true, false, false}, {true, true, false}, {false, false, true}, {false, true, true}};
        for (int i = 0; i < modes.length; i++) {
            settings(modes[i][0], modes[i][1], modes[i][2]);
            FileObserverService service = start();
            assertEquals(101, shadowOf(service).getLastForegroundNotificationId());
            assertEquals(expected[i], text(shadowOf(service).getLastForegroundNotification()));
            // Destroying the service after each mode lets the next iteration start a fresh one
            // that reads the new settings.
            service.onDestroy();
        }
    }

    @Test
    public void notifyModeRecordsFirstThenNotifiesANewerStatus() throws Exception {
        settings(true, false, false);
        Support.write("WhatsApp/Media/.Statuses/a.jpg", 100);
        Support.write("GBWhatsApp/Media/.Statuses/b.mp4", 100);
        FileObserverService service = start();
        // Files present at start are only recorded, so neither the first scan nor a later tick
        // with no new file posts anything.
        assertNull(posted());
        tick(service);
        assertNull(posted());

        // A file added after the first scan is new, so the next tick reports it.
        Support.write("GBWhatsApp/Media/.Statuses/c.mp4", 200);
        tick(service);
        assertEquals("New Status Arrived tap to save it.", text(posted()));
        // Notify-only mode never creates the save folder.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Status Saver").exists());
    }

    @Test
    public void autoSaveCopiesOnlyNewFilesOfTheEnabledKind() throws Exception {
        settings(false, true, false);
        File saved = new File(Environment.getExternalStorageDirectory(), "Status Saver");
        Support.write("WhatsApp/Media/.Statuses/old.jpg", 100);
        Support.write("WhatsApp Business/Media/.Statuses/old.png", 100);
        FileObserverService service = start();
        assertFalse(new File(saved, "old.jpg").exists());

        Support.write("WhatsApp/Media/.Statuses/new.jpg", 200);
        Support.write("WhatsApp/Media/.Statuses/new.mp4", 200);
        Support.write("WhatsApp Business/Media/.Statuses/biz.png", 200);
        // kept.jpg already exists in the save folder. The check below expects its time of 1000 ms
        // to remain, so an existing copy is not overwritten.
        Support.write("Status Saver/kept.jpg", 1);
        Support.write("WhatsApp/Media/.Statuses/kept.jpg", 300);
        tick(service);
        assertTrue(new File(saved, "new.jpg").exists());
        assertTrue(new File(saved, "biz.png").exists());
        // The video is skipped because only image auto-save is on. The Business folder's image is
        // still copied.
        assertFalse(new File(saved, "new.mp4").exists());
        assertFalse(new File(saved, "old.jpg").exists());
        assertEquals(1000L, new File(saved, "kept.jpg").lastModified());
        assertEquals("New Status Saved", text(posted()));

        service.onDestroy();
        // Destroying the service clears its timer field.
        assertNull(service.timer);
    }

    @Test
    public void bootStartsTheServiceOnlyWhenASettingNeedsIt() {
        settings(false, false, false);
        // With every setting off, the boot broadcast starts nothing. Notify alone is enough to
        // start the service.
        Support.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Support.idle();
        assertNull(shadowOf(Support.app()).getNextStartedService());

        settings(true, false, false);
        Support.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Support.idle();
        assertEquals(FileObserverService.class.getName(), shadowOf(Support.app()).getNextStartedService().getComponent().getClassName());
    }
}
