package saver.status.saver.adapter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image or video in a grid: its file path and whether it came from a status folder.
 */
public class MediaItem implements Parcelable {
    public static final Parcelable.Creator<MediaItem> CREATOR = new VideoItemCreator();
    public String path;
    public boolean isStatus;

    public MediaItem() {
    }

    /**
     * Reads the path, then the status flag as one byte. The order must match writeToParcel.
     */
    MediaItem(Parcel in) {
        path = in.readString();
        isStatus = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        // The boolean travels as one byte: 1 for a status, 0 otherwise.
        dest.writeByte((byte) (isStatus ? 1 : 0));
    }
}
