/*
 * Floating-menu button handler that copies the video on the current pager page into the
 * MainActivity.appName folder under external storage, reports the result by toast, and closes the
 * menu. The copy follows the same steps as FileUtils.saveFile: a 1024-byte chunk loop, deletion of
 * a partial target on failure, and a media scanner request for a finished copy.
 */
package saver.status.saver;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionMenu;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

class VideoSaveToGalleryListener implements View.OnClickListener {
    final Video_Activity mActivity;
    final FloatingActionMenu mFAM;

    VideoSaveToGalleryListener(Video_Activity activity, FloatingActionMenu fam)
    {
        mActivity = activity;
        mFAM = fam;
    }


    @Override
    public void onClick(View v) {
        File file = new File(mActivity.mediaList.get(mActivity.pager.getCurrentItem()).path);
        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        File newDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + MainActivity.appName + "/");
        newDir.mkdirs();
        // The copy keeps the source name, so saving the same status twice overwrites the earlier
        // copy rather than adding a second one.
        File newFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + MainActivity.appName+ "/" + file.getName());
        boolean copied = false;
        try {
            // If the source cannot be opened, outStream stays null, so the catch leaves any
            // existing target of that name untouched.
            inStream = new FileInputStream(file);
            outStream = new FileOutputStream(newFile);

            byte[] buffer = new byte[1024];

            int length;
            //copy the file content in bytes
            while ((length = inStream.read(buffer)) > 0) {

                outStream.write(buffer, 0, length);

            }
            copied = true;
        } catch (Exception e) {
            // A failed copy is reported as failed, and a partly written target is removed.
            if (outStream != null) newFile.delete();
        } finally {

            try {
                inStream.close();
                outStream.close();
            } catch (Exception e) {

            }
        }
        // Only a copy that ran to the end is reported as saved; the scan makes it show up in the
        // gallery.
        if (copied && newFile.exists()) {
            Toast.makeText(mActivity, "Saved in Gallery", Toast.LENGTH_SHORT).show();
            Uri file_loc = Uri.fromFile(newFile);
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    file_loc);
            mActivity.sendBroadcast(mediaScanIntent);
        } else {
            Toast.makeText(mActivity, "Failed to Save", Toast.LENGTH_SHORT).show();
        }
        mFAM.close(true);
    }
}
