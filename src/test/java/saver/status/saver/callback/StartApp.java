/*
 * Runs MainActivity on the Robolectric host against real files. It stages the named folder in
 * emulated storage, grants storage permissions and makes background tasks run inline. It then
 * reads each tab fragment's loaded list and prints it.
 */
package saver.status.saver.callback;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import saver.status.saver.MainActivity;
import saver.status.saver.adapter.MediaItem;

/**
 * Starts the app with Robolectric as the host: grants storage access, copies the folder named by
 * -Dstatuses into the emulated storage as WhatsApp/Media/.Statuses, launches MainActivity and
 * prints what its two tabs list. Run with: mvn -B test -Pstart -Dstatuses=FOLDER
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String folder = System.getProperty("statuses");
        // listFiles gives null both when the property is unset and when the path is not a readable
        // directory, so either case reaches the same error.
        File[] files = folder == null ? null : new File(folder).listFiles();
        if (files == null) {
            throw new IllegalArgumentException("Name a folder of statuses with -Dstatuses=FOLDER");
        }
        File target = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        target.mkdirs();
        for (File file : files) {
            // With no REPLACE_EXISTING, a name already in the target makes Files.copy throw.
            // COPY_ATTRIBUTES keeps each file's modification time for the app to read.
            Files.copy(file.toPath(), new File(target, file.getName()).toPath(), StandardCopyOption.COPY_ATTRIBUTES);
        }
        // Permissions are granted before the activity is built, because its setup may check them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // AsyncTasks then run synchronously on the calling thread, so loading started during setup
        // completes instead of waiting on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains work posted to the main looper, such as task completion callbacks, so the
        // fragments' lists are filled before being read.
        shadowOf(Looper.getMainLooper()).idle();

        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            Iterable<? extends MediaItem> items;
            // Only these two fragment types are printed; any other fragment in the manager is
            // skipped by the continue.
            if (fragment instanceof StatusFragment) {
                System.out.println("Images tab:");
                items = ((StatusFragment) fragment).statusList;
            } else if (fragment instanceof StatusListFragment) {
                System.out.println("Videos tab:");
                items = ((StatusListFragment) fragment).statuses;
            } else {
                continue;
            }
            for (MediaItem item : items) {
                // Prints only the file name, marking items whose isStatus flag is set.
                System.out.println("  " + new File(item.path).getName() + (item.isStatus ? " (status)" : ""));
            }
        }
    }
}
