package saver.status.saver;

import android.view.View;

import com.github.clans.fab.FloatingActionMenu;

/**
 * Opens the delete confirmation and then closes the floating menu.
 */
class ImageDeleteListener implements View.OnClickListener {
    final ImageActivity mActivity;
    final FloatingActionMenu mFAM_2;

    ImageDeleteListener(ImageActivity activity, FloatingActionMenu fam_2)
    {
        mActivity = activity;
        mFAM_2 = fam_2;
    }

    @Override
    public void onClick(View v) {
        mActivity.showDeleteDialog();
        mFAM_2.close(true);
    }
}
