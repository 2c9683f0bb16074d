/*
 * Floating-menu button handler that opens the video activity's delete confirmation dialog and then
 * closes the menu with animation.
 */
package saver.status.saver;

import android.view.View;

import com.github.clans.fab.FloatingActionMenu;

class VideoDeleteListener implements View.OnClickListener {
    final Video_Activity mActivity;
    final FloatingActionMenu mFAM;

    VideoDeleteListener(Video_Activity activity, FloatingActionMenu fam)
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
