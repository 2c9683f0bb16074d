/*
 * Runs the contextual action bar for a multi-selection in the fragment's adapter. A chosen menu
 * item turns the selected positions into files and passes them to the fragment's delete or to the
 * save or share helpers, or else toggles select-all. Ending the mode clears the selection and
 * resets the fragment's actionMode reference to null.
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

class ActionModeCallback implements ActionMode.Callback {
    final StatusFragment fragment;

    ActionModeCallback(StatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returning false tells the framework the menu did not change in this step.
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        actionMode.getMenuInflater().inflate(R.menu.action_mode, menu);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        ArrayList<File> files=new ArrayList<>();
        List<Integer> selectedPositions=fragment.adapter.getSelectedItems();
        // Files follow the ascending order of the selected positions. They are built before the
        // switch, so they still hold the paths after finishing the mode clears the selection.
        for(int i=0;i<fragment.adapter.getSelectedCount();i++){
            files.add(new File(fragment.statusList.get(selectedPositions.get(i)).path));
        }

        switch (menuItem.getItemId()) {

            case R.id.action_delete:
                fragment.confirmDelete(files,fragment.getContext(),"Images", selectedPositions);
                break;
            case R.id.action_save:
                FileUtils.saveFiles(files,fragment.getContext(), "Images");
                break;
            case R.id.action_share:
                FileUtils.shareFiles(files,fragment.getActivity(),"Images");
                break;
            case R.id.action_select_all:

                // Works as a toggle: with 5 items and all 5 selected, the selection is cleared and
                // the mode ends; otherwise every item is selected and the mode stays open.
                if(fragment.adapter.getSelectedCount()==fragment.adapter.getItemCount())
                {
                    fragment.adapter.clearSelection();
                    actionMode.finish();
                }
                else
                {
                    fragment.adapter.selectAll();
                    Toast.makeText(fragment.getContext(),fragment.adapter.getSelectedCount()+" Selected",Toast.LENGTH_SHORT).show();
                }
                return true;

            default:
                // An unknown item is not handled here, so false lets others handle it.
                return false;
        }

        // Delete, save and share all end the mode, which runs onDestroyActionMode.
        actionMode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        fragment.adapter.clearSelection();
        fragment.actionMode = null;
    }
}
