/*
 * Tests the full-screen image and video viewers. Each is started with an intent carrying a
 * parceled list under "ARRAYLIST" and a start index under "POS"; its floating-menu buttons then
 * save into the save folder, share, set as, repost or delete the item currently shown. The @Before
 * writes two status images that the image tests page through, and the video tests replace them
 * with two videos. Helpers build that intent, click a menu button while checking that the menu
 * opens and closes, register fake share targets in the package manager, and read the next started
 * intent.
 */
package saver.status.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.github.clans.fab.FloatingActionMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import saver.status.saver.adapter.ImageItem;
import saver.status.saver.adapter.MediaItem;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
    /**
     * Older and newer status files, written with timestamps 100 and 200.
     */
    File first;
    File second;

    @Before
    public void files() throws Exception {
        Support.grantStorage();
        first = Support.write("WhatsApp/Media/.Statuses/a.jpg", 100);
        second = Support.write("WhatsApp/Media/.Statuses/b.jpg", 200);
    }

    /**
     * Copies the varargs into an ArrayList, the type putParcelableArrayListExtra takes.
     */
    static <T extends MediaItem> ArrayList<T> items(T... items) {
        ArrayList<T> list = new ArrayList<>();
        for (T item : items) {
            list.add(item);
        }
        return list;
    }

    /**
     * Marks each item as a status so the viewers treat it as coming from a status folder.
     */
    static <T extends MediaItem> T item(T item, File file) {
        item.path = file.getAbsolutePath();
        item.isStatus = true;
        return item;
    }

    /**
     * A null list sends no extras at all, which is how viewersCloseWithoutAList tests a missing
     * list; otherwise the list and start index go under the keys the viewers read.
     */
    static <T extends Activity> T open(Class<T> type, ArrayList<? extends MediaItem> list, int pos) {
        Intent intent = new Intent(Support.app(), type);
        if (list != null) {
            intent.putParcelableArrayListExtra("ARRAYLIST", list);
            intent.putExtra("POS", pos);
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Support.idle();
        return activity;
    }

    /** Opens the floating menu and clicks one of its buttons; the menu must be closed after. */
    static void press(Activity activity, int fab) {
        FloatingActionMenu menu = activity.findViewById(R.id.floatingMenu);
        menu.open(false);
        // One second of looper time lets the open animation finish before isOpened is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(menu.isOpened());
        activity.findViewById(fab).performClick();
        Support.idle();
        // Every menu button action must leave the menu closed.
        assertFalse(menu.isOpened());
    }

    /**
     * Registers a fake activity in pkg that accepts ACTION_SEND with any MIME type, so a send
     * intent resolves to it when checkActivities is on.
     */
    static void installSendTarget(String pkg) {
        ComponentName component = new ComponentName(pkg, pkg + ".Share");
        shadowOf(Support.app().getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // Turns the checked exception into a test failure so the helper needs no throws
            // clause.
            throw new AssertionError(e);
        }
        shadowOf(Support.app().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    static Intent started(Activity activity) {
        // Takes the next started intent; null when nothing was started since the last call.
        return shadowOf(activity).getNextStartedActivity();
    }

    static Uri uriOf(File file) {
        // Share and set-as must hand out this FileProvider content URI: the provider authority,
        // the "external" root and the status folder path, followed by the file name.
        return Uri.parse("content://saver.status.saver.fileProvider/external/WhatsApp/Media/.Statuses/" + file.getName());
    }

    @Test
    public void imageViewerPagesAndActsOnTheCurrentImage() {
        // Opened at index 1, so every action applies to the second, newer image.
        ImageActivity viewer = open(ImageActivity.class, items(item(new ImageItem(), first), item(new ImageItem(), second)), 1);
        assertEquals(1, viewer.viewPager.getCurrentItem());
        // Glide tags its target view once a load is requested, so a non-null tag shows that a page
        // started loading its image.
        assertNotNull(viewer.viewPager.getChildAt(0).findViewById(R.id.imageView).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));

        press(viewer, R.id.fab_save_gallery);
        // Saving copies into the save folder under the same file name.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Status Saver/b.jpg").exists());
        assertEquals("1 Image Status Saved ", ShadowToast.getTextOfLatestToast());

        press(viewer, R.id.fab_share);
        Intent share = started(viewer);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals(uriOf(second), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Set-as goes through a chooser; the wrapped intent in EXTRA_INTENT is ATTACH_DATA with
        // the content URI as its data.
        press(viewer, R.id.fab_setas);
        Intent setAs = started(viewer).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("image/*", setAs.getType());
        assertEquals(uriOf(second), setAs.getData());
    }

    @Test
    public void repostGoesToWhatsAppOrFallsBackToThePlainShare() {
        // With checkActivities on, an intent that no registered activity resolves is not started,
        // so the installed targets decide where repost goes.
        shadowOf(Support.app()).checkActivities(true);
        installSendTarget("other.app");
        ImageActivity viewer = open(ImageActivity.class, items(item(new ImageItem(), first), item(new ImageItem(), second)), 0);
        // With only another app able to receive it, repost falls back to a plain share with no
        // package, still carrying the item at index 0, the first file.
        press(viewer, R.id.fab_repost);
        Intent share = started(viewer);
        assertNull(share.getPackage());
        assertEquals(uriOf(first), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Once the specific package is installed, repost targets it directly.
        installSendTarget("com.whatsapp");
        press(viewer, R.id.fab_repost);
        assertEquals("com.whatsapp", started(viewer).getPackage());
    }

    @Test
    public void imageDeleteAsksRemovesThePageAndClosesWhenEmpty() {
        ImageActivity viewer = open(ImageActivity.class, items(item(new ImageItem(), first), item(new ImageItem(), second)), 0);
        press(viewer, R.id.fab_delete);
        // The negative answer keeps the file and both pages.
        Support.answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(first.exists());
        assertEquals(2, viewer.viewPager.getAdapter().getCount());

        press(viewer, R.id.fab_delete);
        // Confirming deletes the current file and removes its page; the viewer stays open while a
        // page remains and finishes when the last one is deleted.
        Support.answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(first.exists());
        assertEquals("Deleted ", ShadowToast.getTextOfLatestToast());
        assertEquals(1, viewer.viewPager.getAdapter().getCount());
        assertFalse(viewer.isFinishing());

        press(viewer, R.id.fab_delete);
        Support.answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(second.exists());
        assertTrue(viewer.isFinishing());
    }

    /**
     * Finds the page fragment whose "section_number_pos" argument equals position, and fails with
     * that position if none exists.
     */
    static Video_Activity.VideoPageFragment page(Video_Activity viewer, int position) {
        for (androidx.fragment.app.Fragment fragment : viewer.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof Video_Activity.VideoPageFragment && fragment.getArguments().getInt("section_number_pos") == position) {
                return (Video_Activity.VideoPageFragment) fragment;
            }
        }
        throw new AssertionError(position);
    }

    ArrayList<MediaItem> videos() throws Exception {
        // Reassigns the fields to two videos with the same timestamps as the images.
        first = Support.write("WhatsApp/Media/.Statuses/a.mp4", 100);
        second = Support.write("WhatsApp/Media/.Statuses/b.mp4", 200);
        return items(item(new MediaItem(), first), item(new MediaItem(), second));
    }

    @Test
    public void videoPagesPlayWhenShownStopWhenHiddenAndLoop() throws Exception {
        Video_Activity viewer = open(Video_Activity.class, videos(), 1);
        assertEquals(1, viewer.pager.getCurrentItem());
        assertNotNull(((androidx.appcompat.widget.Toolbar) viewer.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_settings));
        // The shown page and its neighbour both exist, so the hidden one can be checked too.
        Auto_Play_Video shown = page(viewer, 1).player;
        Auto_Play_Video hidden = page(viewer, 0).player;
        assertEquals(Uri.fromFile(second).toString(), shown.jzDataSource.getCurrentUrl().toString());
        assertEquals(Uri.fromFile(first).toString(), hidden.jzDataSource.getCurrentUrl().toString());
        assertNotNull(shown.thumbImageView.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
        // Only the shown page prepares; its neighbour stays in the normal state.
        assertEquals(cn.jzvd.Jzvd.STATE_PREPARING, shown.state);
        assertEquals(cn.jzvd.Jzvd.STATE_NORMAL, hidden.state);

        // Paging to 0 swaps the roles: the new page prepares and the old one returns to normal.
        viewer.pager.setCurrentItem(0);
        Support.idle();
        assertEquals(cn.jzvd.Jzvd.STATE_PREPARING, hidden.state);
        assertEquals(cn.jzvd.Jzvd.STATE_NORMAL, shown.state);

        // Playing and then completing makes the player prepare again, so a finished video loops.
        hidden.onStatePlaying();
        hidden.onAutoCompletion();
        assertEquals(cn.jzvd.Jzvd.STATE_PREPARING, hidden.state);
    }

    @Test
    public void videoViewerActsOnTheCurrentVideo() throws Exception {
        shadowOf(Support.app()).checkActivities(true);
        installSendTarget("other.app");
        Video_Activity viewer = open(Video_Activity.class, videos(), 1);

        press(viewer, R.id.fab_save_gallery);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Status Saver/b.mp4").exists());
        // The video save toast has fixed wording, unlike the image viewer's count.
        assertEquals("Saved in Gallery", ShadowToast.getTextOfLatestToast());

        press(viewer, R.id.fab_share);
        Intent share = started(viewer);
        assertEquals("video/*", share.getType());
        assertEquals(uriOf(second), share.getParcelableExtra(Intent.EXTRA_STREAM));

        press(viewer, R.id.fab_repost);
        assertNull(started(viewer).getPackage());
        installSendTarget("com.whatsapp");
        press(viewer, R.id.fab_repost);
        assertEquals("com.whatsapp", started(viewer).getPackage());

        // Turned off again so the set-as chooser is started even though no registered activity
        // handles it.
        shadowOf(Support.app()).checkActivities(false);
        press(viewer, R.id.fab_setas);
        Intent setAs = started(viewer).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("video/*", setAs.getType());

        // With both the source and its saved copy gone, the next save fails and shows the failure
        // toast.
        second.delete();
        new File(Environment.getExternalStorageDirectory(), "Status Saver/b.mp4").delete();
        press(viewer, R.id.fab_save_gallery);
        assertEquals("Failed to Save", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoDeleteReopensWithTheShorterListOrCloses() throws Exception {
        Video_Activity viewer = open(Video_Activity.class, videos(), 1);
        press(viewer, R.id.fab_delete);
        Support.answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(second.exists());
        // A cancelled delete starts nothing.
        assertNull(started(viewer));

        press(viewer, R.id.fab_delete);
        // The video viewer deletes by starting a new Video_Activity with the shorter list and a
        // new index, and finishing itself.
        Support.answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(second.exists());
        assertEquals("Deleted ", ShadowToast.getTextOfLatestToast());
        Intent again = started(viewer);
        assertEquals(Video_Activity.class.getName(), again.getComponent().getClassName());
        ArrayList<MediaItem> left = again.getParcelableArrayListExtra("ARRAYLIST");
        assertEquals(1, left.size());
        // The remaining list holds only the first video.
        assertEquals(first.getAbsolutePath(), left.get(0).path);
        assertTrue(viewer.isFinishing());

        // Reopens from the intent's own list and POS, using -1 if POS is absent.
        Video_Activity last = open(Video_Activity.class, left, again.getIntExtra("POS", -1));
        press(last, R.id.fab_delete);
        Support.answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(first.exists());
        // Deleting the last video starts nothing and finishes the viewer.
        assertNull(started(last));
        assertTrue(last.isFinishing());
    }

    @Test
    public void viewersCloseWithoutAList() {
        // A null list, an empty list and a missing video list each close the viewer at once.
        assertTrue(open(ImageActivity.class, null, 0).isFinishing());
        assertTrue(open(ImageActivity.class, new ArrayList<ImageItem>(), 0).isFinishing());
        assertTrue(open(Video_Activity.class, null, 0).isFinishing());
    }
}
