package saver.status.saver;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.core.content.FileProvider;

import com.github.clans.fab.FloatingActionMenu;

import java.io.File;

class ShareClickListener implements View.OnClickListener {
    final Video_Activity activity;
    final FloatingActionMenu menu;

    ShareClickListener(Video_Activity activity, FloatingActionMenu menu) {
        this.activity = activity;
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        // Shares the file of the page currently shown in the pager, so the index must be valid for
        // mediaList.
        File file = new File(activity.mediaList.get(activity.pager.getCurrentItem()).path);
        Uri imageUri;
        // From Android N a raw file URI given to another app throws, so a content URI from the
        // FileProvider is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match the provider declared for this package with the
            // ".fileProvider" suffix.
            imageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", file);
        } else {
            imageUri = Uri.fromFile(file);
        }

        androidx.core.app.ShareCompat.IntentBuilder builder = androidx.core.app.ShareCompat.IntentBuilder.from(activity);
        builder.setText("Status Saver");
        builder.setSubject("Status Saver");
        builder.setStream(imageUri);
        builder.setType("video/*");
        Intent shareIntent = builder.getIntent();
        activity.startActivity(shareIntent);
        menu.close(true);
    }
}
