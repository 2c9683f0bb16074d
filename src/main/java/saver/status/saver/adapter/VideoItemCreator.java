/*
 * Rebuilds MediaItem objects from a Parcel and allocates typed MediaItem arrays for Android's
 * parceling.
 */
package saver.status.saver.adapter;

import android.os.Parcel;
import android.os.Parcelable;

final class VideoItemCreator implements Parcelable.Creator<MediaItem> {
    @Override
    public MediaItem createFromParcel(Parcel parcel) {
        return new MediaItem(parcel);
    }

    @Override
    public MediaItem[] newArray(int size) {
        return new MediaItem[size];
    }
}
