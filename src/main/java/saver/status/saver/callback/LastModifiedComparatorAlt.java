package saver.status.saver.callback;

import java.io.File;
import java.util.Comparator;

/**
 * Same ordering as LastModifiedComparator: oldest first, with the difference reduced to its sign.
 */
class LastModifiedComparatorAlt implements Comparator<File> {
    final androidx.fragment.app.Fragment fragment;

    LastModifiedComparatorAlt(androidx.fragment.app.Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int compare(File f1, File f2) {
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
