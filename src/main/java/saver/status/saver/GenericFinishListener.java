/*
 * Dialog button handler that closes the Genric_Status it was built with, whichever button was
 * pressed.
 */
package saver.status.saver;

import android.content.DialogInterface;

class GenericFinishListener implements DialogInterface.OnClickListener {
    final Genric_Status status;

    GenericFinishListener(Genric_Status status)
    {
        this.status = status;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        status.finish();
    }
}
