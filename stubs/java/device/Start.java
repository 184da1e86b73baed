package device;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: the app as a device starts it (the manifest's launcher activity, App created as Android
 * creates it, the stand-ins of stubs/ installed by robolectric.properties), printing what the screen shows.
 * Not a test: surefire runs it only when named (-Dtest=device.Start).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Activity activity = Device.launch();
        Device.idle(2000);
        Device.show(activity);
        System.out.println("== " + activity.getClass().getName());
        for (String text : Device.texts(activity))
            System.out.println(text);
    }
}
