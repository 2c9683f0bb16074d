/*
 * Floating-menu button handler that saves the image on the current pager page. It wraps that one
 * file in a list for FileUtils.saveFiles with the "Image" label, so the toast reads "1 Image
 * Status Saved " on success, then closes the menu.
 */
package saver.status.saver;

import android.view.View;

import com.github.clans.fab.FloatingActionMenu;

import java.io.File;
import java.util.ArrayList;

class ImageSaveListener implements View.OnClickListener {
    final ImageActivity mActivity;
    final FloatingActionMenu mFAM;

    ImageSaveListener(ImageActivity activity, FloatingActionMenu fam)
    {
        mActivity = activity;
        mFAM = fam;
    }

    @Override
    public void onClick(View v) {
        ArrayList<File> selectedMediaList = new ArrayList<File>();
        selectedMediaList.add(new File(mActivity.mediaList.get(mActivity.viewPager.getCurrentItem()).path));
        FileUtils.saveFiles(selectedMediaList, mActivity, "Image");
        mFAM.close(true);
    }
}
