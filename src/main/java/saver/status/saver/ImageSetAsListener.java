/*
 * Floating-menu button handler that offers the current image to other apps through an
 * ACTION_ATTACH_DATA chooser titled "Set as:", then closes the menu.
 */
package saver.status.saver;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.core.content.FileProvider;

import com.github.clans.fab.FloatingActionMenu;

import java.io.File;

class ImageSetAsListener implements View.OnClickListener{
    final ImageActivity mActivity;
    final FloatingActionMenu mFAM;

    ImageSetAsListener(ImageActivity activity, FloatingActionMenu fam)
    {
        mActivity = activity;
        mFAM = fam;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        File f = new File(mActivity.mediaList.get(mActivity.viewPager.getCurrentItem()).path);
        Uri imageUri;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            imageUri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileProvider", f);
        } else {
            imageUri = Uri.fromFile(f);
        }
        intent.setDataAndType(imageUri, "image/*");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        mActivity.startActivity(Intent.createChooser(intent, "Set as:"));
        mFAM.close(true);
    }
}
