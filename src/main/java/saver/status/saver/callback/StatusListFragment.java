/*
 * Finds video files in storage folders picked by preferences and shows them in a staggered grid,
 * where taps open a viewer and long presses start multi-select. onResume calls refreshStatuses,
 * which runs a LoadTask. Its background step calls loadStatusFiles, and its main-thread step
 * replaces statuses, rebuilds the adapter and layout manager, restores the scroll position and
 * reports newly found status videos. The fragment fields statuses, the two video counts,
 * savedLayoutState and pendingPosition carry state between one load and the next. confirmDelete
 * gates a delete dialog whose buttons go to DeleteConfirmListener.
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

import saver.status.saver.MainActivity;
import saver.status.saver.R;
import saver.status.saver.Video_Activity;
import saver.status.saver.adapter.MediaItem;
import saver.status.saver.adapter.VideoAdapter;

public class StatusListFragment extends Fragment implements VideoAdapter.VideoViewHolder.VideoItemListener {
    /**
     * Stays null until the first load finishes, and LoadTask treats null as the initial load. The
     * same list is handed to Video_Activity on a tap.
     */
    ArrayList<MediaItem> statuses;
    VideoAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Holds the status-video count of the last completed load, so onPostExecute can tell how many
     * were added since then.
     */
    int previousVideoCount = 0;
    /**
     * Written by loadStatusFiles on the background thread and copied into
     * LoadTask.loadedVideoCount right after.
     */
    int statusVideoCount = 0;
    /**
     * Set in onPause and used once by the next onPostExecute, which then clears it.
     */
    Parcelable savedLayoutState;
    SwipeRefreshLayout swipeRefreshLayout;
    LinearLayout loadingView;
    /**
     * Non-null while multi-select is active. The click handlers branch on it to decide between
     * selecting and opening.
     */
    ActionMode actionMode;
    ActionMode.Callback actionModeCallback = new VideoActionModeCallback(this);
    /**
     * Last tapped position. The next load scrolls to it only when there is no saved layout state.
     */
    int pendingPosition = 0;

    /**
     * The int is stored under the key "ISGENRIC". loadStatusFiles treats 1 as the generic set of
     * preferences and any other value as the default set.
     */
    public static StatusListFragment newInstance(int isGeneric) {
        StatusListFragment f = new StatusListFragment();
        Bundle args = new Bundle();
        args.putInt("ISGENRIC", isGeneric);
        f.setArguments(args);
        return f;
    }

    /**
     * Builds the list in two passes. First, every file from the enabled .Statuses folders (and the
     * saved folder) is merged and sorted as one group. Then each gallery folder is sorted on its
     * own and appended. For example, status folders holding 3 and 2 videos give 5 items first,
     * followed by the gallery items folder by folder.
     */
    private ArrayList<MediaItem> loadStatusFiles() {
        statusVideoCount = 0;
        ArrayList<MediaItem> fileList = new ArrayList<>();
        ArrayList<File> filesDir = new ArrayList<>();
        // Without a context, preferences cannot be read. In that case the method returns an empty
        // list, and statusVideoCount is already reset to 0.
        if (getContext() == null) {
            return fileList;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        boolean show_gallery = prefs.getBoolean(getString(R.string.pref_show_gallery), true);
        boolean show_gb_status = prefs.getBoolean(getString(R.string.pref_show_gb_status), true);
        boolean show_dual_status = prefs.getBoolean(getString(R.string.pref_show_dual_status), true);
        boolean show_business_status = prefs.getBoolean(getString(R.string.pref_show_business_status), true);
        boolean show_parallel_space_status = prefs.getBoolean(getString(R.string.pref_show_parallel_space_status), true);
        boolean show_parallel_space_lite_status = prefs.getBoolean(getString(R.string.pref_show_parallel_space_lite_status), true);


        // The generic mode shows the saved folder instead of the main WhatsApp status folder
        boolean show_saved_status = false;
        boolean show_normal_status = true;
        // In generic mode the main status folder is dropped and the saved folder may be added.
        // Every other toggle is re-read from its generic key, and each still defaults to true.
        if (getArguments().getInt("ISGENRIC") == 1) {
            show_gallery = prefs.getBoolean(getString(R.string.pref_show_gallery_genric), true);
            show_saved_status = prefs.getBoolean(getString(R.string.pref_show_saved_genric), true);
            show_normal_status = false;
            show_dual_status = prefs.getBoolean(getString(R.string.pref_show_dual_status_genric), true);
            show_gb_status = prefs.getBoolean(getString(R.string.pref_show_gb_status_genric), true);
            show_business_status = prefs.getBoolean(getString(R.string.pref_show_business_status_genric), true);
            show_parallel_space_status = prefs.getBoolean(getString(R.string.pref_show_parallel_space_status_genric), true);
            show_parallel_space_lite_status = prefs.getBoolean(getString(R.string.pref_show_parallel_space_lite_status_genric), true);
        }


        if (show_normal_status)
            filesDir.add(new File(Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses"));


        if (show_saved_status)
            filesDir.add(new File(Environment.getExternalStorageDirectory().toString() + "/" + MainActivity.appName));
        if (show_dual_status)
            filesDir.add(new File("/storage/emulated/999/WhatsApp" + "/Media/.Statuses"));
        if (show_gb_status)
            filesDir.add(new File(Environment.getExternalStorageDirectory().toString() + "/GBWhatsApp/Media/.Statuses"));
        if (show_business_status)
            filesDir.add(new File(Environment.getExternalStorageDirectory().toString() + "/WhatsApp Business/Media/.Statuses"));

        if (show_parallel_space_status)
            filesDir.add(new File(Environment.getExternalStorageDirectory().toString() + "/parallel_intl/0/WhatsApp/Media/.Statuses"));
        if (show_parallel_space_lite_status)
            filesDir.add(new File(Environment.getExternalStorageDirectory().toString() + "/parallel_lite/0/WhatsApp/Media/.Statuses"));

        ArrayList<File> files = new ArrayList<>();
        for (int i = 0; i < filesDir.size(); i++) {
            // listFiles returns null for a folder that is missing or unreadable, so that folder
            // adds nothing.
            File[] flist = filesDir.get(i).listFiles();
            if (flist != null) {
                for (int j = 0; j < flist.length; j++) {
                    File file = flist[j];
                    // endsWith is case-sensitive, so only lower-case .mp4, .3gp, .avi and .mkv
                    // names are kept.
                    if (file.getName().endsWith(".mp4") || file.getName().endsWith(".3gp") || (file.getName().endsWith(".avi") || (file.getName().endsWith(".mkv")))) {
                        files.add(file);
                    }
                }
            }
        }
        Collections.sort(files, new LastModifiedComparator(this));
        // Walking from the end lists the files in the reverse of the comparator's order.
        for (int i = files.size() - 1; i >= 0; i--) {
            MediaItem item = new MediaItem();
            item.path = files.get(i).getAbsolutePath();
            item.isStatus = true;
            fileList.add(item);
            // Only paths containing "/.Statuses/" add to statusVideoCount. LoadTask compares this
            // count with the previous one to decide whether to announce new videos.
            if (files.get(i).getAbsolutePath().contains("/.Statuses/"))
                statusVideoCount++;
        }
        // Reuses filesDir for the gallery pass. A video and a gif folder are added for a source
        // only when the gallery toggle and that source's toggle are both on, so generic mode never
        // adds the main folder's pair.
        filesDir = new ArrayList<>();
        if (show_gallery) {
            if (show_normal_status) {
                filesDir.add(new File(Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/WhatsApp Video/"));
                filesDir.add(new File(Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/WhatsApp Animated Gifs/"));
            }

            if (show_dual_status) {
                filesDir.add(new File("/storage/emulated/999/WhatsApp" + "/Media" + "/WhatsApp Video/"));
                filesDir.add(new File("/storage/emulated/999/WhatsApp" + "/Media" + "/WhatsApp Animated Gifs/"));
            }
            if (show_gb_status) {
                filesDir.add(new File(Environment.getExternalStorageDirectory().toString() + "/GBWhatsApp/Media/WhatsApp Video/"));
                filesDir.add(new File(Environment.getExternalStorageDirectory().toString() + "/GBWhatsApp/Media/WhatsApp Animated Gifs/"));
            }
            if (show_business_status) {
                filesDir.add(new File(Environment.getExternalStorageDirectory().toString() + "/WhatsApp Business/Media/WhatsApp Video/"));
                filesDir.add(new File(Environment.getExternalStorageDirectory().toString() + "/WhatsApp Business/Media/WhatsApp Animated Gifs/"));
            }
            if (show_parallel_space_status) {
                filesDir.add(new File(Environment.getExternalStorageDirectory().toString() + "/parallel_intl/0/WhatsApp/Media/WhatsApp Video/"));
                filesDir.add(new File(Environment.getExternalStorageDirectory().toString() + "/parallel_intl/0/WhatsApp/Media/WhatsApp Animated Gifs/"));
            }
            if (show_parallel_space_lite_status) {
                filesDir.add(new File(Environment.getExternalStorageDirectory().toString() + "/parallel_lite/0/WhatsApp/Media/WhatsApp Video/"));
                filesDir.add(new File(Environment.getExternalStorageDirectory().toString() + "/parallel_lite/0/WhatsApp/Media/WhatsApp Animated Gifs/"));
            }
        }

        for (int i = 0; i < filesDir.size(); i++) {
            File[] flist = filesDir.get(i).listFiles();
            if (flist != null) {
                // Unlike the first pass, each folder is sorted by itself. Gallery items therefore
                // stay grouped by folder in filesDir order and are not interleaved by time.
                files = new ArrayList<>(Arrays.asList(flist));
                Collections.sort(files, new LastModifiedComparator(this));
                for (int j = files.size() - 1; j >= 0; j--) {
                    File file = files.get(j);
                    if (file.getName().endsWith(".mp4") || file.getName().endsWith(".3gp") || (file.getName().endsWith(".avi") || (file.getName().endsWith(".mkv")))) {
                        MediaItem item = new MediaItem();
                        item.path = file.getAbsolutePath();
                        item.isStatus = false;
                        fileList.add(item);
                        // These folder paths contain no "/.Statuses/", so gallery files do not add
                        // to statusVideoCount.
                        if (file.getAbsolutePath().contains("/.Statuses/"))
                            statusVideoCount++;
                    }
                }
            }
        }
        return fileList;
    }


    @Override
    public void onPause() {
        // Ends multi-select so that no selection carries over past the pause.
        if (actionMode != null) {
            actionMode.finish();
        }
        // The layout manager is null until the first LoadTask has finished, and in that case there
        // is nothing to save.
        if (recyclerView.getLayoutManager() != null) {
            // The scroll position is captured before super.onPause(), so the list can be restored when
            // the fragment comes back.
            savedLayoutState = recyclerView.getLayoutManager().onSaveInstanceState();
        }
        Log.d(MainActivity.logTag, "paused");

        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including the return from Video_Activity, so files added or
        // deleted meanwhile show up.
        refreshStatuses();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        swipeRefreshLayout = view.findViewById(R.id.swiper);
        recyclerView = view.findViewById(R.id.recycle_whats);
        loadingView = view.findViewById(R.id.load);
        swipeRefreshLayout.setOnRefreshListener(new StatusRefreshListener(this));
        return view;
    }

    @Override
    public void onItemClick(int position) {
        // In selection mode a tap toggles the item instead of opening it. Deselecting the last
        // item ends the mode. Otherwise the title shows the count, and invalidate makes the
        // callback prepare its menu again.
        if (actionMode != null) {
            adapter.toggleSelection(position);
            int count = adapter.getSelectedCount();
            if (count == 0) {
                actionMode.finish();
            } else {
                actionMode.setTitle(String.valueOf(count));
                actionMode.invalidate();
            }
        } else {
            // Remembered as the fallback scroll target for the reload that runs when this fragment
            // resumes.
            pendingPosition = position;
            Intent intent = new Intent(getContext(), Video_Activity.class);
            // The viewer gets the whole list under "ARRAYLIST" and the tapped index under "POS".
            intent.putExtra("ARRAYLIST", statuses);
            intent.putParcelableArrayListExtra("ARRAYLIST", statuses);
            intent.putExtra("POS", position);
            startActivity(intent);
        }
    }


    /**
     * The permission check runs before any dialog. Without permission the user gets a toast and is
     * sent to MainActivity, and no dialog is shown. The Yes and No buttons share one
     * DeleteConfirmListener.
     */
    void confirmDelete(ArrayList<File> files, Context context, String title, List<Integer> selectedRows) {
        if (!MainActivity.hasStoragePermissions(context)) {
            Toast.makeText(context, "No Storage Permission", Toast.LENGTH_SHORT).show();
            context.startActivity(new Intent(context, MainActivity.class));
            return;
        }
        DeleteConfirmListener dialogClickListener = new DeleteConfirmListener(this, files, context, title);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Are you sure want to Delete?");
        builder.setPositiveButton("Yes", dialogClickListener);
        builder.setNegativeButton("No", dialogClickListener);
        builder.show();
    }

    @Override
    public boolean onItemLongClick(int position) {
        // The item is toggled before the action mode starts, so the first long press already
        // counts as one selection. A long press that deselects the only selected item brings the
        // count to 0 and ends the mode.
        adapter.toggleSelection(position);
        int count = adapter.getSelectedCount();
        if (actionMode == null) {
            actionMode = getActivity().startActionMode(actionModeCallback);
        }
        actionMode.setTitle(String.valueOf(count));
        if (count == 0) {
            actionMode.finish();
        }
        return false;
    }

    /**
     * doInBackground loads the new list off the main thread. onPostExecute then puts it in
     * statuses and rebuilds the adapter and layout manager from it on the main thread.
     */
    private class LoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * True only when statuses was still null as the load began. It stops the new-video toast
         * on the first load.
         */
        boolean initial = true;
        ArrayList<MediaItem> loaded;
        int loadedVideoCount;

        /**
         * Both branches call loadStatusFiles, and they differ only in the initial flag they set.
         */
        protected Void doInBackground(Void... params) {
            if (statuses == null) {
                loaded = loadStatusFiles();
                initial = true;
            } else {
                loaded = loadStatusFiles();
                initial = false;
            }
            // Copied right after the load so onPostExecute uses this run's count, even if
            // statusVideoCount is written again later.
            loadedVideoCount = statusVideoCount;
            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(Void result) {
            // If the fragment has no context anymore, the result is dropped and statuses is left
            // as it was.
            if (getContext() == null) {
                return;
            }
            statuses = loaded;
            int columns = 2;
            if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(getString(R.string.pref_three_column), false))
                columns = 3;

            // The column count is 2 unless the three-column preference is set.
            StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL);
            // A new adapter is built on every load, so any selection held by the old adapter is
            // discarded.
            adapter = new VideoAdapter(statuses, getActivity(), StatusListFragment.this);
            recyclerView.setLayoutManager(staggeredGridLayoutManager);
            recyclerView.setAdapter(adapter);
            Log.d(MainActivity.logTag, statuses.size() + " - " + pendingPosition);
            // A saved scroll state wins and is used only once. Without one, the list scrolls to
            // pendingPosition, clamped to the last item if the list has shrunk. For example,
            // pendingPosition 10 with 6 items scrolls to 5.
            if (savedLayoutState != null) {
                if (recyclerView.getLayoutManager() != null) {
                    recyclerView.getLayoutManager().onRestoreInstanceState(savedLayoutState);
                }
                savedLayoutState = null;
            } else {
                if (statuses.size() <= pendingPosition) {
                    recyclerView.scrollToPosition(statuses.size() - 1);
                } else {
                    recyclerView.scrollToPosition(pendingPosition);
                }
            }
            // A toast appears only when the count rose after the first load. Going from 4 to 7
            // shows "3 New Video Status Found". Going from 7 to 5 shows nothing, but the baseline
            // still drops to 5.
            if (loadedVideoCount != previousVideoCount) {
                int diff = loadedVideoCount - previousVideoCount;
                if (diff > 0 && !initial) {
                    Toast.makeText(getContext(), diff + " New Video Status Found. Goto Top", Toast.LENGTH_LONG).show();
                }
            }
            previousVideoCount = loadedVideoCount;
            // The loading view stays visible for an empty result, the same as when storage
            // permission is missing.
            if (statuses.size() == 0) {
                loadingView.setVisibility(View.VISIBLE);
            } else {
                loadingView.setVisibility(View.GONE);
            }
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    void refreshStatuses() {
        // The spinner is turned on here and off in onPostExecute. Without storage permission, no
        // task runs, so it is turned off here.
        swipeRefreshLayout.setRefreshing(true);
        if (!MainActivity.hasStoragePermissions(getContext())) {
            loadingView.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        new LoadTask().execute();
    }
}
