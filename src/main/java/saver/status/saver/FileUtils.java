/*
 * Copies status media files into a folder named by MainActivity.appName under the external storage
 * root, checks storage permissions, and hands files to other apps for sharing. saveFiles and
 * saveFile run the same copy steps. Each opens the source, streams it in 1024-byte chunks to a
 * target of the same name, deletes a partial target on failure, and asks the media scanner to
 * index each finished copy. saveFiles reports a count by toast and saveFile returns a flag, while
 * shareFiles turns files into URIs for one multi-item send intent.
 */
package saver.status.saver;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class FileUtils {
     /**
      * Copies each file in order and counts only finished copies. Without permission it copies
      * nothing, shows a toast and opens MainActivity instead.
      */
     public static void saveFiles(ArrayList<File> selectedList, Context context, String mediaType) {
        if(!MainActivity.hasStoragePermissions(context))
        {
            Toast.makeText(context,"No Storage Permission",Toast.LENGTH_SHORT).show();
            context.startActivity(new Intent(context, MainActivity.class));
            return;
        }
        int saveCount=0;
        for (int n = 0; n < selectedList.size(); n++)
        {
            File cur = selectedList.get(n);
            FileInputStream inStream = null;
            FileOutputStream outStream = null;
            File newDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + MainActivity.appName + "/");
            newDir.mkdirs();
            // The target keeps the source's name, so an existing file of that name is overwritten.
            // Two list entries with the same name write the same target and are both counted.
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + MainActivity.appName+ "/" + cur.getName());
            boolean copied = false;
            try {
                inStream = new FileInputStream(cur);
                outStream = new FileOutputStream(file);

                byte[] buffer = new byte[1024];

                int length;
                //copy the file content in bytes
                while ((length = inStream.read(buffer)) > 0) {

                    outStream.write(buffer, 0, length);

                }
                copied = true;
            } catch (Exception e) {
                // A failed copy is not counted, and a partly written target is removed.
                if (outStream != null) file.delete();
            } finally {

                try {
                    inStream.close();
                    outStream.close();
                } catch (Exception e) {

                }
            }
            // Only a copy that ran to the end counts as saved.
            if (copied && file.exists()) {
                Uri file_loc = Uri.fromFile(file);
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        file_loc));
                saveCount+=1;
            }
        }
        // With three files selected, two copied and mediaType "Video", this shows "2 Video Status
        // Saved ".
        Toast.makeText(context, saveCount + " "+mediaType +" Status Saved ", Toast.LENGTH_SHORT).show();
    }

    /**
     * PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when both read and
     * write are granted. Below Android M both are granted at install, and the method returns true.
     */
    public static boolean hasStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissionCheck += context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCheck != 0) {
                    return false;
            }
        }
        return true;
    }


    /**
     * Single-file copy; returns false without permission or when the copy fails.
     */
    public static boolean saveFile(File cur, Context context, String mediaType) {
        // Unlike saveFiles, a missing permission only returns false, with no toast and no
        // redirect.
        if(hasStoragePermission(context)==false)
        {
            return false;
        }
        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        File newDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + MainActivity.appName + "/");
        newDir.mkdirs();
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + MainActivity.appName+ "/" + cur.getName());
        boolean copied = false;
        try {
            inStream = new FileInputStream(cur);
            outStream = new FileOutputStream(file);

            byte[] buffer = new byte[1024];

            int length;
            //copy the file content in bytes
            while ((length = inStream.read(buffer)) > 0) {

                outStream.write(buffer, 0, length);

            }
            copied = true;
        } catch (Exception e) {
            // A failed copy is not reported as saved, and a partly written target is removed.
            if (outStream != null) file.delete();
        } finally {

            try {
                inStream.close();
                outStream.close();
            } catch (Exception e) {

            }
        }
        // True is returned only when the copy ran to the end and the target still exists, after
        // the media scanner is asked to index it.
        if (copied && file.exists()) {
            Uri file_loc = Uri.fromFile(file);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    file_loc));
            return true;
        }
        return false;
    }

    public static void shareFiles(ArrayList<File> selectedMediaList, Context context, String mediaType) {
        ArrayList<Uri> uris = new ArrayList<>();
        for(File f : selectedMediaList)
        {
            Uri phoneUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                phoneUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", f);
            } else {
                phoneUri = Uri.fromFile(f);
            }
            uris.add(phoneUri);
        }
        String mime_type;
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        if(mediaType.toLowerCase().contains("image")) mime_type="image/*";
            else if(mediaType.toLowerCase().contains("video")) mime_type="video/*";
            else {
                    Toast.makeText(context,"Share Error",Toast.LENGTH_SHORT).show();
                return;
            }
        shareIntent.setType(mime_type);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        context.startActivity(Intent.createChooser(shareIntent, "share"));
    }
}
