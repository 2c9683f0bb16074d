/*
 * Floating-menu button handler that opens the image activity's delete confirmation dialog and then
 * closes the menu with animation.
 */
package saver.status.saver;

import android.view.View;

import com.github.clans.fab.FloatingActionMenu;

class ImageDeleteListener implements View.OnClickListener {
    final ImageActivity mActivity;
    final FloatingActionMenu mFAM;

    ImageDeleteListener(ImageActivity activity, FloatingActionMenu fam)
    {
        mActivity = activity;
        mFAM = fam;
    }

    @Override
    public void onClick(View v) {
        mActivity.showDeleteDialog();
        mFAM.close(true);
    }
}
