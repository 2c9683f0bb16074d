/*
 * Orders files by last-modified time, oldest first. Example: f1 at 2000 and f2 at 1000 give a
 * positive difference, so 1 is returned and f1 sorts after f2.
 */
package saver.status.saver.callback;

import java.io.File;
import java.util.Comparator;

class LastModifiedComparator implements Comparator<File> {
    final androidx.fragment.app.Fragment fragment;

    LastModifiedComparator(androidx.fragment.app.Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int compare(File f1, File f2) {
        // The long difference is reduced to -1, 0 or 1 rather than cast to int, because a cast
        // could drop the sign of large gaps.
        long result = f1.lastModified() - f2.lastModified();
        if (result > 0) {
            return 1;
        } else if (result == 0) {
            return 0;
        } else {
            return -1;
        }
    }
}
