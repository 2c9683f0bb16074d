/*
 * Runs the contextual action mode for a fragment's selected items. Each menu click turns the
 * adapter's selected positions into Files taken from fragment.statuses, then saves, deletes,
 * shares or selects all. Save, delete and share finish the mode; select-all keeps it open unless
 * everything was already selected. When the mode is destroyed, the selection is cleared and
 * fragment.actionMode is set back to null so that the fragment treats taps as normal again.
 */
package saver.status.saver.callback;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import saver.status.saver.FileUtils;
import saver.status.saver.R;

class VideoActionModeCallback implements ActionMode.Callback {
    final StatusListFragment fragment;

    VideoActionModeCallback(StatusListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        fragment.adapter.clearSelection();
        fragment.actionMode = null;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        ArrayList<File> files = new ArrayList<File>();
        List<Integer> positions = fragment.adapter.getSelectedItems();
        // Each selected adapter position indexes fragment.statuses, so that list must line up with
        // the adapter's positions.
        for (int i = 0; i < fragment.adapter.getSelectedCount(); i++) {
            files.add(new File(fragment.statuses.get(positions.get(i)).path));
        }

        switch (item.getItemId()) {
            case R.id.action_save:
                FileUtils.saveFiles(files, fragment.getContext(), "Videos");
                break;

            case R.id.action_delete:
                fragment.confirmDelete(files, fragment.getContext(), "Videos", positions);
                break;
            case R.id.action_select_all:
                // Select-all acts as a toggle. With every item selected it clears the selection
                // and closes the mode; otherwise it selects all, reports the count and stays open.
                if (fragment.adapter.getSelectedCount() == fragment.adapter.getItemCount()) {
                    fragment.adapter.clearSelection();
                    mode.finish();
                    return true;
                } else {
                    fragment.adapter.selectAll();
                    Toast.makeText(fragment.getContext(), fragment.adapter.getSelectedCount() + " Selected", Toast.LENGTH_SHORT).show();
                }

                return true;
            case R.id.action_share:

                FileUtils.shareFiles(files, fragment.getActivity(), "Videos");
                break;

            default:
                // An unknown item returns false and leaves the mode open.
                return false;
        }

        mode.finish();
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.action_mode, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false means the menu is left unchanged when the mode is prepared.
        return false;
    }
}
