/*
 * Saved view state that carries, besides the parent's state, a map from string keys to Bundles,
 * and writes and rebuilds that map through a Parcel. writeToParcel and the Parcel constructor must
 * agree on order: parent state, entry count, key array, Bundle array.
 */
package app.savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

public class ExtendableSavedState extends AbsSavedState {
    public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new SavedStateCreator();
    public final SimpleArrayMap<String, Bundle> states;

    /**
     * Reads in the same order writeToParcel wrote. The leading count sizes both arrays, so keys[i]
     * pairs with states[i]; a count of 0 gives an empty map.
     */
    ExtendableSavedState(Parcel source, ClassLoader loader) {
        super(source, loader);

        int n = source.readInt();
        String[] keys = new String[n];
        source.readStringArray(keys);
        Bundle[] states = new Bundle[n];
        source.readTypedArray(states, Bundle.CREATOR);

        this.states = new SimpleArrayMap<>(n);
        for (int i = 0; i < n; i++) {
            this.states.put(keys[i], states[i]);
        }
    }

    public ExtendableSavedState(Parcelable superState) {
        super(superState);
        this.states = new SimpleArrayMap<>();
    }

    public String toString() {
        return "ExtendableSavedState{" +
                Integer.toHexString(System.identityHashCode(this)) +
                " states=" + states + "}";
    }

    /**
     * Splits the map into parallel arrays by index. With entries a→B1 and b→B2 it writes 2, then
     * [a, b], then [B1, B2].
     */
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        final int n = states.size();
        out.writeInt(n);
        String[] keys = new String[n];
        Bundle[] states = new Bundle[n];

        for (int i = 0; i < n; i++) {
            keys[i] = this.states.keyAt(i);
            states[i] = this.states.valueAt(i);
        }

        out.writeStringArray(keys);
        out.writeTypedArray(states, 0);
    }
}
