/*
 * Parcel factory for ExtendableSavedState that passes the class loader to its constructor when the
 * framework supplies one.
 */
package app.savedstate;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.ClassLoaderCreator<ExtendableSavedState> {
    /**
     * Without a loader, the constructor receives null.
     */
    public ExtendableSavedState createFromParcel(Parcel source) {
        return new ExtendableSavedState(source, null);
    }

    public ExtendableSavedState createFromParcel(Parcel source, ClassLoader loader) {
        return new ExtendableSavedState(source, loader);
    }

    public ExtendableSavedState[] newArray(int size) {
        return new ExtendableSavedState[size];
    }
}
