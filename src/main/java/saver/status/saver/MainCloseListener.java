/*
 * Dialog button handler that finishes the MainActivity it was given, whichever button was pressed.
 */
package saver.status.saver;

import android.content.DialogInterface;

class MainCloseListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainCloseListener(MainActivity ma)
    {
        this.activity = ma;

    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
