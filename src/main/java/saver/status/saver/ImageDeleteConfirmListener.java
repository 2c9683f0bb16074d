/*
 * Handles the answer of the image delete dialog. On yes it deletes the shown file and, if that
 * succeeds, drops it from the activity's list and rebuilds the pager; no does nothing.
 */
package saver.status.saver;

import android.content.DialogInterface;
import android.widget.Toast;

import java.io.File;

class ImageDeleteConfirmListener implements DialogInterface.OnClickListener {
    final ImageActivity mActivity;

    ImageDeleteConfirmListener(ImageActivity activity)
    {
        mActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                //Yes button clicked
                File f = new File(mActivity.mediaList.get(mActivity.viewPager.getCurrentItem()).path);
                if (f.delete())
                {
                    // The index is read before removal. A fresh adapter is then set so pages are
                    // rebuilt from the shorter list, and the index is restored, e.g. deleting
                    // index 1 of three pages leaves the former index 2 shown at index 1.
                    int index = mActivity.viewPager.getCurrentItem();
                    mActivity.mediaList.remove(mActivity.viewPager.getCurrentItem());
                    mActivity.pagerAdapter.notifyDataSetChanged();
                    // An empty list closes the activity, since no page would remain.
                    if (mActivity.mediaList.size() == 0) {
                        mActivity.finish();
                        return;
                    }
                    mActivity.pagerAdapter = mActivity.new ImagePagerAdapter(mActivity);
                    mActivity.viewPager.setAdapter(mActivity.pagerAdapter);
                    mActivity.viewPager.setCurrentItem(index);
                    Toast.makeText(mActivity, "Deleted ", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(mActivity, "Not able to delete", Toast.LENGTH_SHORT).show();
                }
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                //No button clicked
                break;
        }
    }
}
