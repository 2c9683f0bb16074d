/*
 * Drives the main screen's navigation under Robolectric: the storage-permission dialog on the main
 * and generic screens, the drawer items that choose which source the generic screen lists, the
 * settings, features, feedback and rate entries, the toolbar menu, the exit dialog on back, and a
 * settings switch read by the grid. The helpers main, pager and drawerItem build a started
 * activity, fetch its pager and click a drawer entry with the drawer fully closed afterwards. Each
 * test then asserts on started intents, dialogs, toasts and shared preferences.
 */
package saver.status.saver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    /**
     * Expected data of every store intent; RateAppListener builds it from the package name, so
     * this must equal the app's package id.
     */
    static final String STORE = "market://details?id=saver.status.saver";
    /**
     * Order matters here, since assertArrayEquals compares the requested permissions element by
     * element.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Builds and starts a MainActivity, then idles the main looper so work posted during start,
     * such as the grid load, has finished.
     */
    static MainActivity main() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Support.idle();
        return activity;
    }

    /**
     * The adapter of this pager stays null until storage is granted and the tabs are built, which
     * the permission tests check.
     */
    static ViewPager pager(android.app.Activity activity) {
        return activity.findViewById(R.id.container);
    }

    @Test
    public void mainScreenAsksForStorageAndBuildsOnAnyGrant() {
        // No permission is granted yet, so start shows the permission dialog; its negative button
        // closes the activity.
        MainActivity refused = main();
        Support.answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(refused.isFinishing());

        MainActivity activity = main();
        // Without storage access the tabs are not built yet.
        assertNull(pager(activity).getAdapter());
        assertEquals("Status Saver Needs Storage Permission. \n\nPlease Grant Permission", Support.message());
        Support.answer(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 2 is the one replayed into onRequestPermissionsResult below.
        assertEquals(2, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);

        // Grants at the shadow level first so the permission state agrees with the result being
        // replayed.
        Support.grantStorage();
        // Only the second entry is granted in the results array, yet the tabs are built: a single
        // grant is enough.
        activity.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        Support.idle();
        // Two pages, the images tab and the videos tab.
        assertEquals(2, pager(activity).getAdapter().getCount());
    }

    @Test
    public void genericScreenAsksForStorageAndToastsARefusal() {
        // No grant here, so the generic screen opens with its own wording of the permission
        // dialog.
        Genric_Status activity = Robolectric.buildActivity(Genric_Status.class).setup().get();
        assertEquals("Status Saver Needs Storage Permission for Saving Status. \n\nPlease Grant Storage Permission", Support.message());
        Support.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Both entries denied: the screen toasts the refusal and keeps the pager without an
        // adapter; the negative button of the latest dialog then finishes the activity.
        activity.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Not Granted", ShadowToast.getTextOfLatestToast());
        assertNull(pager(activity).getAdapter());
        Support.answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    /**
     * Opens the drawer without animation and performs the menu item, then advances the fake clock
     * so the close animation can run and calls computeScroll so the drawer settles; the final
     * assert requires every item to close the drawer.
     */
    static void drawerItem(MainActivity activity, int id) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(id, 0);
        // Two seconds of looper time covers the drawer's close animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        drawer.computeScroll();
        Support.idle();
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void drawerSourcesWriteTheGenericSettingsAndOpenTheGenericScreen() {
        Support.grantStorage();
        MainActivity activity = main();
        // Parallel arrays: clicking items[i] must set keys[i] true and every other key false.
        int[] items = {R.id.nav_saved_status, R.id.nav_dual_status, R.id.nav_gb_wa_statuses, R.id.nav_bus_wa_statuses, R.id.nav_pa_wa_statuses, R.id.nav_pa_lit_wa_statuses};
        String[] keys = {"pref_show_saved_genric", "pref_show_dual_status_genric", "pref_show_gb_status_genric", "pref_show_business_status_genric", "pref_show_parallel_space_status_genric", "pref_show_parallel_space_lite_status_genric"};
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        for (int i = 0; i < items.length; i++) {
            drawerItem(activity, items[i]);
            assertEquals(Genric_Status.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            // The gallery flag of the generic screen is expected true for every source.
            assertTrue(preferences.getBoolean("pref_show_gallery_genric", false));
            for (int k = 0; k < keys.length; k++) {
                // Expected value is i == k, while the default is i != k, so a key that was never
                // written returns the opposite and fails. Example: i = 0, k = 1 expects false, and
                // a missing key would give true.
                assertEquals(keys[k], i == k, preferences.getBoolean(keys[k], i != k));
            }
        }
        assertFalse(new File("/storage/emulated/999").exists());
    }

    @Test
    public void genericScreenListsOnlyTheChosenSource() throws Exception {
        Support.grantStorage();
        // The save folder gets one image and one video; two status folders get one image each, all
        // with distinct timestamps.
        Support.write("Status Saver/saved.jpg", 100);
        Support.write("Status Saver/saved.mp4", 100);
        Support.write("WhatsApp/Media/.Statuses/main.jpg", 200);
        Support.write("GBWhatsApp/Media/.Statuses/gb.jpg", 300);
        // Choosing the saved source on the main screen writes the generic flags that the
        // Genric_Status built next reads.
        drawerItem(main(), R.id.nav_saved_status);

        Genric_Status generic = Robolectric.buildActivity(Genric_Status.class).setup().get();
        Support.idle();
        assertEquals(2, pager(generic).getAdapter().getCount());
        RecyclerView images = pager(generic).getChildAt(0).findViewById(R.id.recycle_whats);
        RecyclerView videos = pager(generic).getChildAt(1).findViewById(R.id.recycle_whats);
        // Only the save folder is listed: its one image and one video, none of the status images.
        assertEquals(1, images.getAdapter().getItemCount());
        assertEquals(1, videos.getAdapter().getItemCount());

        // Switching to the source whose folder holds gb.jpg gives one image and no video.
        drawerItem(main(), R.id.nav_gb_wa_statuses);
        generic = Robolectric.buildActivity(Genric_Status.class).setup().get();
        Support.idle();
        assertEquals(1, ((RecyclerView) pager(generic).getChildAt(0).findViewById(R.id.recycle_whats)).getAdapter().getItemCount());
        assertEquals(0, ((RecyclerView) pager(generic).getChildAt(1).findViewById(R.id.recycle_whats)).getAdapter().getItemCount());
    }

    @Test
    public void drawerOpensSettingsFeaturesAndTheStorePage() {
        Support.grantStorage();
        MainActivity activity = main();
        // Each drawerItem call also asserts that the drawer closed before the next check.
        drawerItem(activity, R.id.nav_setting);
        assertEquals(Settings_Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        drawerItem(activity, R.id.nav_app_features);
        // The features entry shows a dialog whose message is the appfeatures string.
        assertEquals(activity.getString(R.string.appfeatures), Support.message());
        drawerItem(activity, R.id.nav_feedback);
        // Feedback and rate both open the store page.
        assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());
        drawerItem(activity, R.id.nav_rateit);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(STORE, rate.getDataString());
    }

    @Test
    public void optionsMenuOpensSettingsAndHelp() {
        Support.grantStorage();
        MainActivity activity = main();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The items are performed on the toolbar's menu directly rather than by clicking a view.
        toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0);
        assertEquals(Settings_Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        toolbar.getMenu().performIdentifierAction(R.id.action_help, 0);
        assertEquals(activity.getString(R.string.apphelp), Support.message());
    }

    @Test
    public void backAsksToRateOrQuit() {
        Support.grantStorage();
        MainActivity activity = main();
        // Back does not finish at once; it shows a platform AlertDialog, read through
        // ShadowAlertDialog.
        activity.onBackPressed();
        android.app.AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you Really Want to exit?", shadowOf(exit).getTitle().toString());
        assertFalse(activity.isFinishing());
        // The positive button is the rate choice and opens the store page.
        Support.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());

        // A second back press shows the dialog again, and its negative button quits.
        activity.onBackPressed();
        Support.answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSwitchChangedInSettingsIsWhatTheGridsReadNext() {
        Support.grantStorage();
        Settings_Activity settings = Robolectric.buildActivity(Settings_Activity.class).setup().get();
        Support.idle();
        Fragment fragment = settings.getSupportFragmentManager().findFragmentById(R.id.content);
        RecyclerView list = ((PreferenceFragmentCompat) fragment).getListView();
        // A preference list binds its rows only after layout, so it is laid out at phone size
        // before the rows are searched.
        Support.layout(list);
        View threeColumns = null;
        // Rows are found by the title text they show; the last row titled "Three columns" wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(android.R.id.title);
            if (title != null && title.getText().toString().equals("Three columns")) {
                threeColumns = list.getChildAt(i);
            }
        }
        assertNotNull(threeColumns);
        // Clicking the row toggles the switch and stores it in the default preferences, which a
        // newly built main screen reads.
        threeColumns.performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("pref_three_column", false));

        RecyclerView grid = pager(main()).getChildAt(0).findViewById(R.id.recycle_whats);
        // The grid of a main screen built after the switch has three spans.
        assertEquals(3, ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }
}
