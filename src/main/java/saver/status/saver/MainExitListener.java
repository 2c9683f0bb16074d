package saver.status.saver;

import android.content.DialogInterface;

/**
 * Dialog button that exits the main screen.
 */
class MainExitListener implements DialogInterface.OnClickListener{
    final MainActivity activity;

    MainExitListener(MainActivity ma)
    {
        this.activity = ma;

    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
