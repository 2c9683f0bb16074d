package saver.status.saver;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.core.content.FileProvider;

import com.github.clans.fab.FloatingActionMenu;

import java.io.File;

/**
 * Offers the current video to apps that accept attached data.
 */
class VideoSetAsListener implements View.OnClickListener {
    final Video_Activity mActivity;
    final FloatingActionMenu mFAM;

    VideoSetAsListener(Video_Activity activity, FloatingActionMenu fam)
    {
        mActivity = activity;
        mFAM = fam;
    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        File f = new File(mActivity.mediaList.get(mActivity.pager.getCurrentItem()).path);
        Uri videoUri;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // The receiving app needs read permission on the content URI; older versions use a
            // file URI that needs none.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            videoUri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileProvider", f);
        } else {
            videoUri = Uri.fromFile(f);
        }
        intent.setDataAndType(videoUri, "video/*");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        mActivity.startActivity(Intent.createChooser(intent, "Set as:"));
        mFAM.close(true);

    }
}
