/*
 * Floating-menu button handler that shares the current image, first with the intent pinned to one
 * fixed package. If starting that throws, it sends the same intent open to any app; the menu is
 * closed either way.
 */
package saver.status.saver;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.core.content.FileProvider;

import com.github.clans.fab.FloatingActionMenu;

import java.io.File;

class ImageWhatsAppShareListener implements View.OnClickListener {
    final ImageActivity mActivity;
    final FloatingActionMenu mFAM;

    ImageWhatsAppShareListener(ImageActivity activity, FloatingActionMenu fam)
    {
        mActivity = activity;
        mFAM = fam;
    }

    @Override
    public void onClick(View v) {
        File m = new File(mActivity.mediaList.get(mActivity.viewPager.getCurrentItem()).path);
        Uri phoneUri;
        // The URI choice matches the other share handlers: a FileProvider content URI from Android
        // N on, a file URI before.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            phoneUri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileProvider", m);
        } else {
            phoneUri = Uri.fromFile(m);
        }
        Intent shareIntent;
        try {
            androidx.core.app.ShareCompat.IntentBuilder builder = androidx.core.app.ShareCompat.IntentBuilder.from(mActivity);
            builder.setText("Status Saver");
            builder.setSubject("Status Saver");
            builder.setStream(phoneUri);
            builder.setType("image/*");
            // setPackage limits delivery to that one package. If it is not installed,
            // startActivity throws ActivityNotFoundException, which lands in the catch below.
            shareIntent = builder.getIntent().setPackage("com.whatsapp");
            mActivity.startActivity(shareIntent);
        } catch (Exception e) {
            // The fallback repeats the same builder steps without a package, so any app that
            // handles image sends can take it.
            androidx.core.app.ShareCompat.IntentBuilder builder = androidx.core.app.ShareCompat.IntentBuilder.from(mActivity);
            builder.setText("Status Saver");
            builder.setSubject("Status Saver");
            builder.setStream(phoneUri);
            builder.setType("image/*");
            shareIntent = builder.getIntent();
            mActivity.startActivity(shareIntent);
        }
        mFAM.close(true);
    }
}
