/*
 * Checks that ExtendableSavedState keeps its map of named Bundles through a parcel round trip. Two
 * Bundles go in under distinct keys, the state is written, read back through CREATOR, and compared
 * by map size and by one value from each Bundle.
 */
package app.savedstate;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;
import androidx.customview.view.AbsSavedState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtendableSavedStateTest {

    @Test
    public void namedBundlesSurviveAParcel() {
        ExtendableSavedState state = new ExtendableSavedState(AbsSavedState.EMPTY_STATE);
        Bundle first = new Bundle();
        first.putInt("count", 3);
        Bundle second = new Bundle();
        second.putString("name", "two");
        state.states.put("first", first);
        state.states.put("second", second);

        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Rewind so createFromParcel reads from the start of what writeToParcel just wrote;
        // without it, reading would begin after the data.
        parcel.setDataPosition(0);
        ExtendableSavedState read = ExtendableSavedState.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(2, read.states.size());
        assertEquals(3, read.states.get("first").getInt("count"));
        assertEquals("two", read.states.get("second").getString("name"));
    }
}
