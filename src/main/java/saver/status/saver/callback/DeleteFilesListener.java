/*
 * Handles the positive button of a delete dialog. It tries to delete each given file, counts the
 * successes, shows a toast with the count or a failure message, and reloads the fragment's status
 * list; the negative button does nothing.
 */
package saver.status.saver.callback;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

class DeleteFilesListener implements DialogInterface.OnClickListener {
    final StatusFragment fragment;
    final ArrayList<File> files;
    final Context context;
    final String label;

    DeleteFilesListener(StatusFragment fragment, ArrayList<File> files, Context context, String label) {
        this.fragment = fragment;
        this.files = files;
        this.context = context;
        this.label = label;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {

        switch (which){
            case DialogInterface.BUTTON_POSITIVE:
                String msg="";
                int count=0;
                for(int i=0;i<files.size();i++) {
                    File file = files.get(i);
                    if (file.delete()) {
                        count++;
                        // Set on each success, so after the loop it is 0 if any file was deleted
                        // and unchanged if none was.
                        fragment.selectedPosition=0;
                    }
                }
                // Three of four files deleted with label "Images" gives "3 Images Deleted "; none
                // deleted gives "Images not able to delete".
                if(count > 0)
                    msg = count+" "+ label + " Deleted ";
                else
                    msg = label + " not able to delete";

                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                // The list is reloaded even when nothing was deleted.
                fragment.refreshStatuses();
                break;

            case DialogInterface.BUTTON_NEGATIVE: break;
        }
    }
}
