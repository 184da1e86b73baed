package device;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The device's part under Robolectric, which a real TV box does by itself: it starts the manifest's launcher
 * activity, lays out the screen at 1920x1080, creates the surfaces of SurfaceViews (Robolectric never does),
 * tells Robolectric's MediaPlayer the media of the loopback streams the stand-in serves, has an ANDROID_ID, an AAC
 * decoder and leave to install updates, lets time pass, and reads back the texts the screen shows. Used by the
 * README's start and by the tests.
 */
public class Device {
    public static final int WIDTH = 1920, HEIGHT = 1080;

    /** Starts the launcher activity of the manifest, as the home screen of the device does. */
    public static Activity launch() {
        // A device has its ANDROID_ID from the first boot; Robolectric's is empty.
        if (Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID) == null)
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e7d21b468");
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        String name = found.get(0).activityInfo.name;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            return start(cls, main.setClassName(RuntimeEnvironment.getApplication(), name));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates, starts and resumes an activity for the intent, then shows it. */
    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // Every stream the app plays comes from the stand-in on 127.0.0.1: a short clip, ready at once.
        // (Robolectric resets this after each test, so it is given again at each start.)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        if (RuntimeEnvironment.getApplication() != application) {
            // A new test: the screens of the last one close, as a device ends the old process (Home stops its servers).
            for (int i = started.size() - 1; i >= 0; i--) {
                try {
                    started.get(i).pause().stop().destroy();
                } catch (RuntimeException e) {
                    // already finished or destroyed
                }
            }
            started.clear();
            // and the provider forgets that session (login, favourites kept, router choice, streams).
            dnet.ShadowDualClient.reset();
            application = RuntimeEnvironment.getApplication();
        }
        // The box may install the app's updates, and it decodes AAC audio (Robolectric resets both after each test).
        Shadows.shadowOf(application.getPackageManager()).setCanRequestPackageInstalls(true);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("box.aac.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 22050, 1))
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]).build()).build());
        ShadowMediaCodec.addDecoder("box.aac.decoder", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> {
            out.put(new byte[Math.min(in.remaining(), out.remaining()) & ~1]);
            in.position(in.limit());
        }));
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        show(controller.get());
        return controller.get();
    }

    /** Starts the activity that the given one asked for with startActivity, if any; null otherwise. */
    public static Activity next(Activity from) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null)
            return null;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return start(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lays the window out on the screen, creates the surfaces of its SurfaceViews and runs what is due. */
    public static void show(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, WIDTH, HEIGHT);
        for (View view : views(decor)) {
            if (view instanceof SurfaceView && !Boolean.TRUE.equals(view.getTag(R_SURFACE))) {
                view.setTag(R_SURFACE, Boolean.TRUE);
                ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf((SurfaceView) view).getFakeSurfaceHolder();
                for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                    callback.surfaceCreated(holder);
                    callback.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
                }
            }
        }
        idle();
    }

    /** Lets the given time pass: background threads run, and the main looper's clock moves on with its tasks. */
    public static void idle(long millis) {
        long start = System.currentTimeMillis(), passed = 0;
        while (passed < millis) {
            try {
                Thread.sleep(Math.min(20, millis - passed));
            } catch (InterruptedException e) {
                return;
            }
            long now = Math.min(System.currentTimeMillis() - start, millis);
            ShadowLooper.idleMainLooper(now - passed, TimeUnit.MILLISECONDS);
            passed = now;
        }
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** The texts a person sees on the screen: every shown TextView's text (or its hint when empty). */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (View view : views(activity.getWindow().getDecorView())) {
            if (view instanceof TextView && view.isShown()) {
                TextView text = (TextView) view;
                CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
                if (shown != null && shown.length() > 0)
                    texts.add(shown.toString());
            }
        }
        return texts;
    }

    static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) all.get(i);
                for (int c = 0; c < group.getChildCount(); c++)
                    all.add(group.getChildAt(c));
            }
        }
        return all;
    }

    private static final int R_SURFACE = 0x7f7f0001;
    private static final List<ActivityController<?>> started = new ArrayList<>();
    private static Application application;
}
