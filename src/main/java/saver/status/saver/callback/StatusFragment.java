/*
 * Shows images from a set of fixed media directories in a staggered grid. onResume and the swipe
 * gesture both call refreshStatuses, which runs LoadStatusesTask when storage permission is
 * granted. The task scans the directories selected by the preferences on a worker thread, then on
 * the UI thread swaps in the new list and builds a fresh adapter. It restores the scroll position
 * and shows a toast when the number of status files has grown. A tap opens the image fullscreen,
 * or toggles selection while action mode is active; a long press starts that action mode.
 */
package saver.status.saver.callback;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import saver.status.saver.ImageActivity;
import saver.status.saver.MainActivity;
import saver.status.saver.R;
import saver.status.saver.adapter.ImageAdapter;
import saver.status.saver.adapter.ImageItem;

public class StatusFragment extends Fragment implements ImageAdapter.ImageViewHolder.ImageItemListener {
    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    LinearLayout loadingView;
    ImageAdapter adapter;
    ArrayList<ImageItem> statusList;
    /**
     * Written in onPause and read once by the next finished load, which then clears it. While it
     * is set, it takes priority over selectedPosition.
     */
    Parcelable savedScrollState;
    /**
     * Non-null only while contextual selection mode runs; onItemClick and onItemLongClick use it
     * to decide between toggling selection and opening an image.
     */
    ActionMode actionMode;
    /**
     * Count from the last finished load; the next load compares its own count against it to decide
     * whether to announce new statuses.
     */
    int previousStatusCount = 0;
    /**
     * Number of loaded paths containing "/.Statuses/", rebuilt from 0 by each loadStatuses call.
     */
    int statusCount = 0;

    ActionMode.Callback actionModeCallback = new ActionModeCallback(this);
    /**
     * Last tapped position, used to scroll back when no saved scroll state exists.
     */
    int selectedPosition = 0;

    /**
     * An isGeneric of 1 makes loadStatuses read the "_genric" preference keys and skip the main
     * directories; any other value gives the main set.
     */
    public static StatusFragment newInstance(int isGeneric) {

        Bundle args = new Bundle();
        args.putInt("ISGENRIC", isGeneric);
        StatusFragment fragment = new StatusFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds status items first, merged from all enabled ".Statuses" directories (plus the saved
     * folder in generic mode) and ordered newest first. Gallery items follow, one directory at a
     * time, each newest first. Directory order follows the if-chains below.
     */
    private ArrayList<ImageItem> loadStatuses() {

        //Reset count
        statusCount = 0;

        ArrayList<ImageItem> list = new ArrayList<>();
        List<File> statusDirectories = new ArrayList<File>();

        //When fragment is not attached
        if (getContext() == null)
            return list;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Every flag defaults to true, so a key never written means that source is shown.
        boolean showGallery = preferences.getBoolean(getString(R.string.pref_show_gallery), true);
        boolean showGbStatus = preferences.getBoolean(getString(R.string.pref_show_gb_status), true);
        boolean showDualStatus = preferences.getBoolean(getString(R.string.pref_show_dual_status), true);
        boolean showBusinessStatus = preferences.getBoolean(getString(R.string.pref_show_business_status), true);
        boolean showParallelStatus = preferences.getBoolean(getString(R.string.pref_show_parallel_space_status), true);
        boolean showParallelLiteStatus = preferences.getBoolean(getString(R.string.pref_show_parallel_space_lite_status), true);
        boolean isMainFragment = true;
        boolean showSavedStatus = false;
        // The arguments come from newInstance. In generic mode the saved folder becomes available
        // and the main status and gallery directories are dropped through isMainFragment.
        if (getArguments().getInt("ISGENRIC") == 1) {
            isMainFragment = false;
            showSavedStatus = preferences.getBoolean(getString(R.string.pref_show_saved_genric), true);
            showDualStatus = preferences.getBoolean(getString(R.string.pref_show_dual_status_genric), true);
            showGbStatus = preferences.getBoolean(getString(R.string.pref_show_gb_status_genric), true);
            showBusinessStatus = preferences.getBoolean(getString(R.string.pref_show_business_status_genric), true);
            showParallelStatus = preferences.getBoolean(getString(R.string.pref_show_parallel_space_status_genric), true);
            showParallelLiteStatus = preferences.getBoolean(getString(R.string.pref_show_parallel_space_lite_status_genric), true);
            showGallery = preferences.getBoolean(getString(R.string.pref_show_gallery_genric), true);
        }
        if (isMainFragment)
            statusDirectories.add(new File(Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses"));
        if (showSavedStatus)
            statusDirectories.add(new File(Environment.getExternalStorageDirectory().toString() + "/" + MainActivity.appName));
        // This path is absolute rather than built on getExternalStorageDirectory, so it does not
        // follow the primary storage root.
        if (showDualStatus)
            statusDirectories.add(new File("/storage/emulated/999/WhatsApp" + "/Media/.Statuses"));
        if (showGbStatus)
            statusDirectories.add(new File(Environment.getExternalStorageDirectory().toString() + "/GBWhatsApp/Media/.Statuses"));
        if (showBusinessStatus)
            statusDirectories.add(new File(Environment.getExternalStorageDirectory().toString() + "/WhatsApp Business/Media/.Statuses"));
        if (showParallelStatus)
            statusDirectories.add(new File(Environment.getExternalStorageDirectory().toString() + "/parallel_intl/0/WhatsApp/Media/.Statuses"));
        if (showParallelLiteStatus)
            statusDirectories.add(new File(Environment.getExternalStorageDirectory().toString() + "/parallel_lite/0/WhatsApp/Media/.Statuses"));

        //To store all status files from the enabled directories
        //Later sort as per last modified date
        List<File> statusfiles = new ArrayList<>();
        for (int j = 0; j < statusDirectories.size(); j++) {

            // listFiles returns null for a missing or unreadable directory, which is simply
            // skipped.
            File[] files = statusDirectories.get(j).listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    // The suffix test is case-sensitive, so a name ending in ".JPG" is not listed.
                    if (file.getName().endsWith(".jpg") || file.getName().endsWith(".gif") || file.getName().endsWith(".png") || file.getName().endsWith(".jpeg")) {
                        statusfiles.add(file);
                    }
                }
            }
        }
        //Sort all status file by last modified, such that latest one in top
        Collections.sort(statusfiles, new LastModifiedComparator(this));
        for (int x = statusfiles.size() - 1; x >= 0; x--) {
            ImageItem item = new ImageItem();
            item.path = statusfiles.get(x).getAbsolutePath();
            item.isStatus = true;
            list.add(item);

            // Only paths containing "/.Statuses/" count. Saved-folder files are still marked
            // isStatus but do not raise statusCount.
            if (statusfiles.get(x).getAbsolutePath().contains("/.Statuses/")) {
                statusCount++;
            }
        }

        List<File> galleryDirectories = new ArrayList<File>();

        // Gallery directories follow the same source flags as statuses, but only when showGallery
        // is on.
        if (showGallery) {

            if (isMainFragment) {
                galleryDirectories.add(new File(Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/WhatsApp Images/"));
                galleryDirectories.add(new File(Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/WhatsApp Profile Photos/"));
            }
            if (showDualStatus) {
                galleryDirectories.add(new File("/storage/emulated/999/WhatsApp" + "/Media" + "/WhatsApp Images/"));
                galleryDirectories.add(new File("/storage/emulated/999/WhatsApp" + "/Media" + "/WhatsApp Profile Photos/"));

            }
            if (showGbStatus) {
                galleryDirectories.add(new File(Environment.getExternalStorageDirectory().toString() + "/GBWhatsApp/Media/WhatsApp Images/"));
                galleryDirectories.add(new File(Environment.getExternalStorageDirectory().toString() + "/GBWhatsApp/Media/WhatsApp Profile Photos/"));
            }
            if (showBusinessStatus) {
                galleryDirectories.add(new File(Environment.getExternalStorageDirectory().toString() + "/WhatsApp Business/Media/WhatsApp Images/"));
                galleryDirectories.add(new File(Environment.getExternalStorageDirectory().toString() + "/WhatsApp Business/Media/WhatsApp Profile Photos/"));
            }
            if (showParallelStatus) {
                galleryDirectories.add(new File(Environment.getExternalStorageDirectory().toString() + "/parallel_intl/0/WhatsApp/Media/WhatsApp Images/"));
                galleryDirectories.add(new File(Environment.getExternalStorageDirectory().toString() + "/parallel_intl/0/WhatsApp/Media/WhatsApp Profile Photos/"));
            }
            if (showParallelLiteStatus) {
                galleryDirectories.add(new File(Environment.getExternalStorageDirectory().toString() + "/parallel_lite/0/WhatsApp/Media/WhatsApp Images/"));
                galleryDirectories.add(new File(Environment.getExternalStorageDirectory().toString() + "/parallel_lite/0/WhatsApp/Media/WhatsApp Profile Photos/"));
            }
        }


        //Loop through all gallery directories
        for (int j = 0; j < galleryDirectories.size(); j++) {

            File dir = galleryDirectories.get(j);

            //Collect all files of the directory
            File[] files = dir.listFiles();

            if (files != null) {

                //Convert files into list
                List<File> folderFiles = new ArrayList<File>(Arrays.asList(files));

                //Sort by last modified
                Collections.sort(folderFiles, new LastModifiedComparator(this));

                //Looping in reverse order, getting latest one first
                for (int x = folderFiles.size() - 1; x >= 0; x--) {

                    File fileToHandle = folderFiles.get(x);
                    // Files are sorted before filtering, so non-image files take part in the sort
                    // but are then skipped.
                    if (fileToHandle.getName().endsWith(".jpg") || fileToHandle.getName().endsWith(".gif") || fileToHandle.getName().endsWith(".png") || fileToHandle.getName().endsWith(".jpeg")) {
                        ImageItem item = new ImageItem();
                        item.isStatus = false;

                        item.path = fileToHandle.getAbsolutePath();
                        list.add(item);

                        if (fileToHandle.getAbsolutePath().contains("/.Statuses/")) {
                            statusCount++;
                        }
                    }
                }
            }
        }

        //Return list
        return list;
    }

    @Override
    public void onPause() {
        // Selection mode is ended before leaving so it does not outlive the pause.
        if (actionMode != null) {
            actionMode.finish();
        }
        // The saved state lets the reload triggered by onResume put the grid back where it was,
        // instead of jumping to selectedPosition.
        if (recyclerView.getLayoutManager() != null) {
            savedScrollState = recyclerView.getLayoutManager().onSaveInstanceState();
        }
        Log.d(MainActivity.logTag, "paused");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the fragment reloads the list from disk.
        refreshStatuses();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        View root = inflater.inflate(R.layout.fragment_main, container, false);

        //Initialize views
        refreshLayout = root.findViewById(R.id.swiper);
        recyclerView = root.findViewById(R.id.recycle_whats);
        loadingView = root.findViewById(R.id.load);

        //Adding refresh listener to load statuses
        refreshLayout.setOnRefreshListener(new RefreshListener(this));
        return root;
    }

    @Override
    public void onItemClick(int position) {

        // While selecting, a tap toggles the item; dropping to zero selected items ends the mode,
        // otherwise the title shows the count.
        if (actionMode != null) {

            adapter.toggleSelection(position);
            int selectedCount = adapter.getSelectedCount();

            if (selectedCount == 0) {
                actionMode.finish();
            } else {
                actionMode.setTitle(String.valueOf(selectedCount));
                actionMode.invalidate();
            }
        } else {

            //Otherwise open image fullscreen
            //Remember position
            selectedPosition = position;
            // ImageActivity gets the whole current list under "ARRAYLIST" and the tapped index
            // under "POS".
            Intent intent = new Intent(getContext(), ImageActivity.class);
            intent.putExtra("ARRAYLIST", statusList);
            intent.putParcelableArrayListExtra("ARRAYLIST", statusList);
            intent.putExtra("POS", position);
            startActivity(intent);
        }
    }

    /**
     * Without storage permission no dialog appears; a toast is shown and MainActivity is started
     * instead.
     */
    void confirmDelete(ArrayList<File> files, Context context, String title, List<Integer> positions) {
        if (MainActivity.hasStoragePermissions(context)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setMessage("Are you sure want to Delete?");
            // One listener serves both buttons and tells them apart by the button id it receives.
            DeleteFilesListener listener = new DeleteFilesListener(this, files, context, title);
            //To delete
            builder.setPositiveButton("Yes", listener);
            builder.setNegativeButton("No", listener);
            builder.show();
        } else {
            Toast.makeText(context, "No Storage Permission", Toast.LENGTH_SHORT).show();
            context.startActivity(new Intent(context, MainActivity.class));
        }
    }

    @Override
    public boolean onItemLongClick(int position) {
        // Toggling happens before the mode check, so the first long press selects the item and
        // opens the mode with title "1". A long press that deselects the last item closes the mode
        // again.
        adapter.toggleSelection(position);
        int selectedCount = adapter.getSelectedCount();

        if (actionMode == null) {
            //Switch on action mode
            actionMode = getActivity().startActionMode(actionModeCallback);
        }

        //Update title and check if any selected, if not close action mode
        actionMode.setTitle(String.valueOf(selectedCount));

        if (selectedCount == 0) {
            actionMode.finish();
        }
        // Returning false leaves the long press unconsumed.
        return false;
    }

    /**
     * Without permission no load starts, the empty/loading view is shown and the refresh spinner
     * is turned off again.
     */
    void refreshStatuses() {

        // The spinner is turned on before the permission check; the no-permission branch turns it
        // off again.
        refreshLayout.setRefreshing(true);
        //Check Permission
        if (MainActivity.hasStoragePermissions(getContext())) {
            //Using Asynctask to fetch status
            new LoadStatusesTask().execute();
        } else {
            loadingView.setVisibility(View.VISIBLE);
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * doInBackground runs loadStatuses off the UI thread; onPostExecute applies the result on the
     * UI thread.
     */
    private class LoadStatusesTask extends AsyncTask<Void, Void, Void> {

        /**
         * True when statusList was still null at the start of this run, which means no earlier
         * load had finished; it suppresses the new-status toast.
         */
        boolean firstLoad = true;
        // The list and count of this run; statusList changes only on the UI thread, together with
        // the adapter, so a tap during a reload still opens the item it shows.
        ArrayList<ImageItem> loadedList;
        int loadedStatusCount;

        @Override
        protected Void doInBackground(Void... voids) {

            if (statusList == null) {
                firstLoad = true;
                loadedList = loadStatuses();
            } else {
                firstLoad = false;
                loadedList = loadStatuses();
            }
            // Copied right after this run's load so that the count matches loadedList.
            loadedStatusCount = statusCount;

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            //When fragment is not attached, and this callback comes
            if (getContext() == null) {
                // A detached fragment has no context to build the adapter or read preferences, so
                // the result is dropped.
                return;
            }
            statusList = loadedList;

            // Two columns unless the three-column preference is on.
            int columns = 2;
            if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(StatusFragment.this.getString(R.string.pref_three_column),false)) {
                columns = 3;
            }

            //Setting adapter
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL);
            // A fresh adapter and layout manager replace the old ones on every load.
            adapter = new ImageAdapter(statusList, getActivity(), StatusFragment.this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);

            //Restoring scroll position saved on pause
            if (savedScrollState != null) {
                if (recyclerView.getLayoutManager() != null) {
                    recyclerView.getLayoutManager().onRestoreInstanceState(savedScrollState);
                }
                // Cleared so that it applies only once; later loads fall back to selectedPosition.
                savedScrollState = null;
            } else {
                //Go to selected Image
                if (statusList.size() <= selectedPosition)
                    recyclerView.scrollToPosition(statusList.size() - 1);
                else
                    recyclerView.scrollToPosition(selectedPosition);
            }

            //Show toast only in correct case
            if (loadedStatusCount != previousStatusCount) {
                int difference = loadedStatusCount - previousStatusCount;
                if (difference > 0 && !firstLoad) {
                    Toast.makeText(getContext(), difference + " New Image Status Found. Goto Top", Toast.LENGTH_LONG).show();
                }
            }
            // Stored even on the first load, so later comparisons measure growth since the last
            // load.
            previousStatusCount = loadedStatusCount;

            //Hide Loader
            refreshLayout.setRefreshing(false);

            // The loading view also serves as the empty-state view when nothing was found.
            if (statusList.size() == 0) {
                //Show that no status found
                loadingView.setVisibility(View.VISIBLE);
            } else {
                loadingView.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
