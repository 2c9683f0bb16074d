/*
 * Image entry for the grids and viewer; its Parcel constructor reads the path and status flag
 * through MediaItem.
 */
package saver.status.saver.adapter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image in a grid.
 */
public class ImageItem extends MediaItem {
    public static final Parcelable.Creator<ImageItem> CREATOR = new ImageItemCreator();

    public ImageItem() {
    }

    ImageItem(Parcel in) {
        super(in);
    }
}
