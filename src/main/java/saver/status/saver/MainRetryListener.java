/*
 * Dialog button handler that calls checkAndRequestPermissions on its MainActivity again, whichever
 * button was pressed.
 */
package saver.status.saver;

import android.content.DialogInterface;

class MainRetryListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainRetryListener(MainActivity ma)
    {
        this.activity = ma;

    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
            activity.checkAndRequestPermissions();
    }
}
