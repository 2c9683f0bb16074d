/*
 * Rebuilds ImageItem objects from a Parcel and allocates typed ImageItem arrays for Android's
 * parceling.
 */
package saver.status.saver.adapter;

import android.os.Parcel;
import android.os.Parcelable;

final class ImageItemCreator implements Parcelable.Creator<ImageItem> {
    @Override
    public ImageItem createFromParcel(Parcel parcel) {
        return new ImageItem(parcel);
    }

    @Override
    public ImageItem[] newArray(int size) {
        return new ImageItem[size];
    }
}
