/*
 * Handles the answer to a delete-confirmation dialog in the video pager. On the positive button it
 * deletes the file of the page now shown, drops that entry from the shared media list, refreshes
 * the pager and reloads the activity at a position. A failed delete only shows a toast, and the
 * negative button does nothing.
 */
package saver.status.saver;

import android.content.DialogInterface;
import android.widget.Toast;

import java.io.File;

class DeleteClickListener implements DialogInterface.OnClickListener {
    final Video_Activity activity;
    DeleteClickListener(Video_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which){
            case DialogInterface.BUTTON_POSITIVE:
                File file=new File(activity.mediaList.get(activity.pager.getCurrentItem()).path);
                if(file.delete()){
                    // The entry is removed only after the file is really gone, and before
                    // notifyDataSetChanged, so the list and the pager agree; the page index read
                    // again here is still the same one.
                    activity.mediaList.remove(activity.pager.getCurrentItem());
                    activity.pagerAdapter.notifyDataSetChanged();
                    Toast.makeText(activity, "Deleted ",Toast.LENGTH_SHORT).show();
                    activity.restartWithPosition();
                }
                else
                    Toast.makeText(activity,"Not able to delete",Toast.LENGTH_SHORT).show();
                break;

            case DialogInterface.BUTTON_NEGATIVE:break;
        }
    }
}
