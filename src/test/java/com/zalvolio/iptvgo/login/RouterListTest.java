package com.zalvolio.iptvgo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.RouterListActivity;
import com.zalvolio.iptvgo.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;

/** The router test reached from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class RouterListTest {
    @Test
    public void testButtonListsTheRoutersSortedAndChoosingOneSetsIt() {
        SettingsActivity settings = SettingsTest.open(Flow.home("demo", "1234"));
        PreferenceFragmentCompat prefs = SettingsTest.fragment(settings);
        prefs.findPreference("router").performClick();
        RouterListActivity routers = (RouterListActivity) Device.next(settings);

        routers.findViewById(R.id.btn_test).performClick();
        TextView count = routers.findViewById(R.id.tv_router_count);
        assertTrue(Flow.until(() -> count.getText().toString().equals("3 routers"), 5000));
        // completeness first, then transmission: rooms 1 (90/40), 3 (90/25), 2 (75/20)
        assertEquals(1, routers.routers.get(0).roomId);
        assertEquals(3, routers.routers.get(1).roomId);
        assertEquals(2, routers.routers.get(2).roomId);
        assertTrue(routers.findViewById(R.id.btn_test).isEnabled());

        Device.show(routers);
        RecyclerView list = routers.findViewById(R.id.rv_router_list);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Router set", Flow.toast());
        assertEquals(1, routers.selectedIndex);
    }
}
