/*
 * Tests the two grid tabs of the main screen, StatusFragment for images and StatusListFragment for
 * videos. Files are written into status and gallery folders with set timestamps, the activity is
 * launched, and each test reads a fragment's list, badges, empty view, refresh toasts, column
 * count, or its selection action mode with save, share, select-all and delete. Helpers find a tab
 * fragment by class, turn a list into file names with a star for status items, lay out a grid so a
 * position has a bound view, and call the swipe listener directly to refresh.
 */
package saver.status.saver.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import saver.status.saver.MainActivity;
import saver.status.saver.R;
import saver.status.saver.Support;
import saver.status.saver.adapter.ImageItem;
import saver.status.saver.adapter.MediaItem;

@RunWith(RobolectricTestRunner.class)
public class GridTest {
    /**
     * Set by launch; every test writes its files first, because the grids scan storage when the
     * activity starts.
     */
    MainActivity activity;

    @Before
    public void grant() {
        // Runs before each test so no permission dialog appears and loads run on the calling
        // thread.
        Support.grantStorage();
    }

    void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Support.idle();
    }

    <T extends Fragment> T tab(Class<T> type) {
        // The first fragment of the requested class wins; a missing tab fails with the class name.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    static List<String> names(List<? extends MediaItem> items) {
        List<String> names = new ArrayList<>();
        for (MediaItem item : items) {
            // A star marks a status item, so one string list checks both order and source.
            names.add(new File(item.path).getName() + (item.isStatus ? "*" : ""));
        }
        return names;
    }

    static View item(RecyclerView grid, int position) {
        // Lays the grid out before each lookup so the holder for that position is bound; an
        // unbound position would give null here.
        Support.layout(grid);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    static View badge(RecyclerView grid, int position) {
        return item(grid, position).findViewById(R.id.its_status);
    }

    /**
     * Calls the listener read by reflection from the "mListener" field instead of a pull gesture,
     * then idles so the reload result arrives.
     */
    static void pull(Fragment fragment) {
        SwipeRefreshLayout swiper = fragment.getView().findViewById(R.id.swiper);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swiper, "mListener")).onRefresh();
        Support.idle();
    }

    @Test
    public void imagesTabListsStatusesNewestFirstThenEachGalleryFolder() throws Exception {
        // Status images from every enabled status folder come first, newest first: b 300, c 200, a
        // 100. Then gallery folders follow one after another, each newest first: g2 500, g1 50,
        // then p1 even though its 1000 is newest. skip.mp4 and upper.JPG, with its uppercase
        // extension, are left out.
        Support.write("WhatsApp/Media/.Statuses/a.jpg", 100);
        Support.write("WhatsApp/Media/.Statuses/b.png", 300);
        Support.write("WhatsApp/Media/.Statuses/skip.mp4", 400);
        Support.write("WhatsApp/Media/.Statuses/upper.JPG", 400);
        Support.write("GBWhatsApp/Media/.Statuses/c.gif", 200);
        Support.write("WhatsApp/Media/WhatsApp Images/g1.jpeg", 50);
        Support.write("WhatsApp/Media/WhatsApp Images/g2.jpg", 500);
        Support.write("WhatsApp/Media/WhatsApp Profile Photos/p1.png", 1000);
        launch();

        StatusFragment images = tab(StatusFragment.class);
        assertEquals(List.of("b.png*", "c.gif*", "a.jpg*", "g2.jpg", "g1.jpeg", "p1.png"), names(images.statusList));
        // The badge shows at position 0, a status, and is gone at 3, g2.jpg from the gallery.
        assertEquals(View.VISIBLE, badge(images.recyclerView, 0).getVisibility());
        assertEquals(View.GONE, badge(images.recyclerView, 3).getVisibility());
        assertEquals(View.GONE, images.loadingView.getVisibility());

        // Turning off the gallery and the second status source, then refreshing, leaves only the
        // main status folder's images.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pref_show_gallery", false).putBoolean("pref_show_gb_status", false).commit();
        pull(images);
        assertEquals(List.of("b.png*", "a.jpg*"), names(images.statusList));
    }

    @Test
    public void videosTabListsStatusesNewestFirstThenEachGalleryFolder() throws Exception {
        // Status videos from three folders, newest first: b 300, d 250, c 200, a 100. Then v2 500,
        // v1 50, and g.mp4 from the animated-gif folder last despite its 1000; skip.jpg is left
        // out.
        Support.write("WhatsApp/Media/.Statuses/a.mp4", 100);
        Support.write("WhatsApp/Media/.Statuses/b.3gp", 300);
        Support.write("WhatsApp/Media/.Statuses/skip.jpg", 400);
        Support.write("WhatsApp Business/Media/.Statuses/c.mkv", 200);
        Support.write("parallel_lite/0/WhatsApp/Media/.Statuses/d.avi", 250);
        Support.write("WhatsApp/Media/WhatsApp Video/v1.mp4", 50);
        Support.write("WhatsApp/Media/WhatsApp Video/v2.mp4", 500);
        Support.write("WhatsApp/Media/WhatsApp Animated Gifs/g.mp4", 1000);
        launch();

        StatusListFragment videos = tab(StatusListFragment.class);
        assertEquals(List.of("b.3gp*", "d.avi*", "c.mkv*", "a.mp4*", "v2.mp4", "v1.mp4", "g.mp4"), names(videos.statuses));
        assertEquals(View.VISIBLE, badge(videos.recyclerView, 0).getVisibility());
        // Position 4 is v2.mp4 from the gallery.
        assertEquals(View.GONE, badge(videos.recyclerView, 4).getVisibility());
    }

    @Test
    public void noFileShowsTheEmptyView() {
        launch();
        // With no files at all, both tabs show their empty view.
        assertEquals(View.VISIBLE, tab(StatusFragment.class).loadingView.getVisibility());
        assertEquals(View.VISIBLE, tab(StatusListFragment.class).loadingView.getVisibility());
    }

    @Test
    public void pullToRefreshGoesToTheTopAndCountsOnlyNewStatuses() throws Exception {
        Support.write("WhatsApp/Media/.Statuses/a.jpg", 100);
        Support.write("WhatsApp/Media/.Statuses/a.mp4", 100);
        launch();
        // The first load shows no toast.
        assertNull(ShadowToast.getLatestToast());

        Support.write("WhatsApp/Media/.Statuses/b.jpg", 200);
        Support.write("WhatsApp/Media/.Statuses/c.jpg", 300);
        Support.write("WhatsApp/Media/WhatsApp Images/g.jpg", 400);
        StatusFragment images = tab(StatusFragment.class);
        // As if the user had scrolled to item 2; the refresh resets it to 0.
        images.selectedPosition = 2;
        pull(images);
        assertEquals(0, images.selectedPosition);
        // a, b, c and the gallery's g make 4.
        assertEquals(4, images.statusList.size());
        // The count is 2 because only the new status images b and c are counted, not the gallery
        // image g.
        assertEquals("2 New Image Status Found. Goto Top", ShadowToast.getTextOfLatestToast());

        Support.write("WhatsApp/Media/.Statuses/b.mp4", 200);
        pull(tab(StatusListFragment.class));
        // Only b.mp4 is new among the videos.
        assertEquals("1 New Video Status Found. Goto Top", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void threeColumnSettingSwitchesTheGrid() throws Exception {
        // Written before launch because the grids read the setting when built; both tabs get three
        // spans.
        PreferenceManager.getDefaultSharedPreferences(Support.app()).edit().putBoolean("pref_three_column", true).commit();
        Support.write("WhatsApp/Media/.Statuses/a.jpg", 100);
        launch();
        RecyclerView grid = tab(StatusFragment.class).recyclerView;
        assertEquals(3, ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(3, ((StaggeredGridLayoutManager) tab(StatusListFragment.class).recyclerView.getLayoutManager()).getSpanCount());
    }

    void longPress(RecyclerView grid, int position) {
        item(grid, position).performLongClick();
    }

    void tap(RecyclerView grid, int position) {
        item(grid, position).performClick();
    }

    @Test
    public void aTapDuringAReloadOpensTheImageTheGridShows() throws Exception {
        Support.write("WhatsApp/Media/.Statuses/a.jpg", 100);
        launch();
        StatusFragment images = tab(StatusFragment.class);
        Support.write("WhatsApp/Media/.Statuses/b.jpg", 200);
        images.refreshStatuses(); // the scan has run; its result still waits for the main thread
        // The tap must open the list the grid currently shows, where position 0 is still a.jpg; in
        // the reloaded list b.jpg, at 200, would come first.
        tap(images.recyclerView, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        List<ImageItem> list = open.getParcelableArrayListExtra("ARRAYLIST");
        // Indexes by POS into the list sent, so the check holds whatever order that list has.
        assertEquals("a.jpg*", names(list).get(open.getIntExtra("POS", -1)));
    }

    @Test
    public void imageSelectionTogglesAndSelectAllFlips() throws Exception {
        Support.write("WhatsApp/Media/.Statuses/a.jpg", 100);
        Support.write("WhatsApp/Media/.Statuses/b.jpg", 200);
        Support.write("WhatsApp/Media/.Statuses/c.jpg", 300);
        launch();
        StatusFragment images = tab(StatusFragment.class);

        // A long press starts the action mode with one item selected; the title is the selected
        // count.
        longPress(images.recyclerView, 0);
        assertNotNull(images.actionMode);
        assertEquals("1", images.actionMode.getTitle());
        tap(images.recyclerView, 1);
        assertEquals("2", images.actionMode.getTitle());
        // Deselecting both items ends the action mode.
        tap(images.recyclerView, 0);
        tap(images.recyclerView, 1);
        assertNull(images.actionMode);

        longPress(images.recyclerView, 2);
        // With one of three selected, select all selects all three and toasts the count; a second
        // select all clears them and ends the mode.
        images.actionMode.getMenu().performIdentifierAction(R.id.action_select_all, 0);
        assertEquals("3 Selected", ShadowToast.getTextOfLatestToast());
        assertEquals(3, images.adapter.getSelectedCount());
        images.actionMode.getMenu().performIdentifierAction(R.id.action_select_all, 0);
        assertEquals(0, images.adapter.getSelectedCount());
        assertNull(images.actionMode);
    }

    @Test
    public void selectedImagesSaveShareAndDelete() throws Exception {
        File a = Support.write("WhatsApp/Media/.Statuses/a.jpg", 100);
        File b = Support.write("WhatsApp/Media/.Statuses/b.jpg", 200);
        launch();
        StatusFragment images = tab(StatusFragment.class);
        File saved = new File(Environment.getExternalStorageDirectory(), "Status Saver");

        longPress(images.recyclerView, 0);
        tap(images.recyclerView, 1);
        // Save copies both into the save folder, toasts the count and ends the action mode.
        images.actionMode.getMenu().performIdentifierAction(R.id.action_save, 0);
        assertTrue(new File(saved, "a.jpg").exists() && new File(saved, "b.jpg").exists());
        assertEquals("2 Images Status Saved ", ShadowToast.getTextOfLatestToast());
        assertNull(images.actionMode);

        longPress(images.recyclerView, 0);
        tap(images.recyclerView, 1);
        images.actionMode.getMenu().performIdentifierAction(R.id.action_share, 0);
        // Sharing goes through a chooser; the inner intent is SEND_MULTIPLE with content URIs from
        // the file provider.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("image/*", share.getType());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertEquals("content", uris.get(0).getScheme());
        assertEquals("saver.status.saver.fileProvider", uris.get(0).getAuthority());

        longPress(images.recyclerView, 0);
        tap(images.recyclerView, 1);
        images.actionMode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        assertEquals("Are you sure want to Delete?", Support.message());
        // The negative answer keeps both files.
        Support.answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(a.exists() && b.exists());

        longPress(images.recyclerView, 0);
        tap(images.recyclerView, 1);
        images.actionMode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        Support.answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(a.exists() || b.exists());
        assertEquals("2 Images Deleted ", ShadowToast.getTextOfLatestToast());
        // Once every image is deleted, the empty view shows.
        assertEquals(View.VISIBLE, images.loadingView.getVisibility());
    }

    @Test
    public void selectedVideosSaveShareAndDelete() throws Exception {
        File a = Support.write("WhatsApp/Media/.Statuses/a.mp4", 100);
        File b = Support.write("WhatsApp/Media/.Statuses/b.mp4", 200);
        launch();
        StatusListFragment videos = tab(StatusListFragment.class);

        longPress(videos.recyclerView, 0);
        tap(videos.recyclerView, 1);
        assertEquals("2", videos.actionMode.getTitle());
        videos.actionMode.getMenu().performIdentifierAction(R.id.action_save, 0);
        // Only b.mp4 is checked in the save folder; the toast reports both videos.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Status Saver/b.mp4").exists());
        assertEquals("2 Videos Status Saved ", ShadowToast.getTextOfLatestToast());

        longPress(videos.recyclerView, 0);
        // Select all, then share: both videos' URIs go out.
        videos.actionMode.getMenu().performIdentifierAction(R.id.action_select_all, 0);
        videos.actionMode.getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // The list is newest first, so b (200) is at 0 and a (100) at 1; the long press selects
        // only a, which is deleted.
        longPress(videos.recyclerView, 1);
        videos.actionMode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        Support.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(b.exists());
        assertFalse(a.exists());
        assertEquals("1 Videos Deleted ", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("b.mp4*"), names(videos.statuses));
    }

    @Test
    public void withoutStorageSaveAndDeleteSendToTheMainScreen() throws Exception {
        File a = Support.write("WhatsApp/Media/.Statuses/a.jpg", 100);
        launch();
        StatusFragment images = tab(StatusFragment.class);
        // Write permission is revoked after launch while read stays granted.
        shadowOf(Support.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        longPress(images.recyclerView, 0);
        // Save without write access toasts, sends the user to MainActivity and copies nothing.
        images.actionMode.getMenu().performIdentifierAction(R.id.action_save, 0);
        assertEquals("No Storage Permission", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Status Saver/a.jpg").exists());

        longPress(images.recyclerView, 0);
        // Delete without write access also sends the user to MainActivity and leaves the file in
        // place.
        images.actionMode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.exists());
    }
}
