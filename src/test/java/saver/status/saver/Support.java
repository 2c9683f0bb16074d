package saver.status.saver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.core.content.FileProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/** Test helpers: storage permission, files in the emulated storage, and a main looper that runs the loads. */
public final class Support {
    private Support() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Grants storage access and lets every AsyncTask run on the calling thread. */
    public static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Background work runs inline, but results still arrive through the main looper, so
        // callers need idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // FileProvider keeps the storage root of the first test that used it; each test has its own.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /** Writes a file under the external storage with the given age order (larger is newer). */
    public static File write(String relative, long modified) throws IOException {
        // Paths are relative to the external storage root.
        File file = new File(Environment.getExternalStorageDirectory(), relative);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The path's bytes become the content, so no file is empty.
            out.write(relative.getBytes());
        }
        // Seconds become milliseconds: 100 gives 100000 ms, so a file written with 200 sorts as
        // newer than one written with 100.
        file.setLastModified(modified * 1000L);
        return file;
    }

    public static void idle() {
        // Runs only tasks already due. Delayed ones need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Measures and lays out a view on a phone-sized screen, so a list binds its items. */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    /** The message of the dialog shown last. */
    public static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a button of the dialog shown last, an AppCompat or a platform one. */
    public static void answer(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Both dialog types have getButton, but they share no base type that declares it.
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(button).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(button).performClick();
        }
        // Lets work posted by the button run before the caller asserts.
        idle();
    }
}
