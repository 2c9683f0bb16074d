/*
 * Handles both buttons of a delete confirmation dialog. On the positive button it tries to delete
 * every file in the list, counts the successes and shows a toast with that count or a failure
 * message. It then reloads the fragment's statuses. The negative button only closes the dialog.
 */
package saver.status.saver.callback;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final StatusListFragment fragment;
    final ArrayList<File> files;
    final Context context;
    final String title;

    DeleteConfirmListener(StatusListFragment fragment, ArrayList<File> files, Context context, String title) {
        this.fragment = fragment;
        this.files = files;
        this.context = context;
        this.title = title;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                int count = 0;
                for (int i = 0; i < files.size(); i++) {
                    File file = files.get(i);
                    // File.delete reports failure by returning false rather than throwing, so one
                    // undeletable file does not stop the loop over the rest.
                    boolean deleted = file.delete();
                    if (deleted) {
                        count++;
                        // Set on each success, so the fragment's pendingPosition is 0 whenever at
                        // least one file was removed.
                        fragment.pendingPosition = 0;
                    }
                }

                if (count > 0) {
                    // Example: 3 of 4 files deleted with title "Videos" gives "3 Videos Deleted ".
                    Toast.makeText(context, count + " " + title + " Deleted ", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, title + " not able to delete", Toast.LENGTH_SHORT).show();
                }

                //Refresh list
                fragment.refreshStatuses();

                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
        }
    }
}
