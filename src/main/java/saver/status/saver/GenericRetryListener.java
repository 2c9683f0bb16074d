/*
 * Dialog button handler that calls checkAndRequestPermissions on its Genric_Status again,
 * whichever button was pressed.
 */
package saver.status.saver;

import android.content.DialogInterface;

class GenericRetryListener implements DialogInterface.OnClickListener {
    final Genric_Status status;

    GenericRetryListener(Genric_Status status)
    {
        this.status = status;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        status.checkAndRequestPermissions();
    }
}
