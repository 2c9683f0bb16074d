/*
 * Smoke test of the main screen under Robolectric. With storage granted and one image in the
 * status folder, the activity must build its drawer, two tabs and a two-page pager, and the first
 * page's grid must show that one image with its loading view hidden.
 */
package saver.status.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithDrawerTabsAndTheStatusImage() throws Exception {
        // Granted before the activity is built, otherwise it would show the permission dialog and
        // leave the pager without an adapter.
        Support.grantStorage();
        Support.write("WhatsApp/Media/.Statuses/a.jpg", 100);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains the main looper so the grid load posted during setup has delivered its result
        // before the checks.
        Support.idle();

        assertNotNull(activity.findViewById(R.id.drawer_layout));
        assertNotNull(activity.findViewById(R.id.nav_view));
        assertEquals(2, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
        ViewPager pager = activity.findViewById(R.id.container);
        assertEquals(2, pager.getAdapter().getCount());
        RecyclerView grid = pager.getChildAt(0).findViewById(R.id.recycle_whats);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, pager.getChildAt(0).findViewById(R.id.load).getVisibility());
    }
}
