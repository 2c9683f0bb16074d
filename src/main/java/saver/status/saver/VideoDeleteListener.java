package saver.status.saver;

import android.view.View;

import com.github.clans.fab.FloatingActionMenu;

/**
 * Opens the delete confirmation and then closes the floating menu.
 */
class VideoDeleteListener implements View.OnClickListener {
    final Video_Activity mActivity;
    final FloatingActionMenu mmFAM_2;

    VideoDeleteListener(Video_Activity activity, FloatingActionMenu fam_2)
    {
        mActivity = activity;
        mmFAM_2 = fam_2;
    }


    @Override
    public void onClick(View v) {
        mActivity.showDeleteDialog();
        mmFAM_2.close(true);
    }
}
