/*
 * Floating-menu button handler that shares the current image as one stream with fixed text and
 * subject, then closes the menu.
 */
package saver.status.saver;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.core.content.FileProvider;

import com.github.clans.fab.FloatingActionMenu;

import java.io.File;

class ImageShareListener implements View.OnClickListener {
    final ImageActivity mActivity;
    final FloatingActionMenu mFAM;

    ImageShareListener(ImageActivity activity, FloatingActionMenu fam)
    {
        mActivity = activity;
        mFAM = fam;
    }


    @Override
    public void onClick(View v) {
        File m = new File(mActivity.mediaList.get(mActivity.viewPager.getCurrentItem()).path);
        Uri phoneUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            phoneUri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileProvider", m);
        } else {
            phoneUri = Uri.fromFile(m);
        }

        androidx.core.app.ShareCompat.IntentBuilder builder = androidx.core.app.ShareCompat.IntentBuilder.from(mActivity);
        builder.setText("Status Saver");
        builder.setSubject("Status Saver");
        builder.setStream(phoneUri);
        builder.setType("image/*");
        Intent shareIntent = builder.getIntent();
        // The built send intent is started directly, without a chooser.
        mActivity.startActivity(shareIntent);
        mFAM.close(true);
    }
}
