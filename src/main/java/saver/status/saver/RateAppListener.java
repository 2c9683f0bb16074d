package saver.status.saver;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Dialog button that opens the store page of this app.
 */
class RateAppListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    RateAppListener(MainActivity ma)
    {
        this.activity = ma;

    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
