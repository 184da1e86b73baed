package com.zalvolio.iptvgo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import com.zalvolio.iptvgo.activity.HomeActivity;
import com.zalvolio.iptvgo.receiver.TimerReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import device.Device;

/** TimerReceiver is declared; on a broadcast it reads the current activity and does nothing more. */
@RunWith(RobolectricTestRunner.class)
public class TimerReceiverTest {
    @Test
    public void declaredReceiverReadsTheResumedActivityOnly() {
        Application app = RuntimeEnvironment.getApplication();
        Intent timer = new Intent(app, TimerReceiver.class).putExtra("taskId", 7);
        assertEquals(1, app.getPackageManager().queryBroadcastReceivers(timer, 0).size());

        HomeActivity home = Flow.home("demo", "1234");
        app.sendBroadcast(timer);
        Device.idle(200);
        assertNull(Shadows.shadowOf(home).getNextStartedActivity());
    }
}
