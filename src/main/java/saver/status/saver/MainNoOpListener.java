/*
 * Dialog button handler that does nothing on click, leaving the dialog's own dismissal as the only
 * effect.
 */
package saver.status.saver;

import android.content.DialogInterface;

class MainNoOpListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainNoOpListener(MainActivity ma)
    {
        this.activity = ma;

    }
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
