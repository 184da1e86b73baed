/*
 * Exposes a native library's functions to Java as static methods. Every method is native, so its
 * work happens in the library; Java only passes strings, ints, Class objects, a Context and
 * listener objects. The static block loads the library when the class is first initialised, before
 * any of these methods can be called.
 */
package dnet;

import android.content.Context;

// Native bindings to the "dual" library.
public class DualClient {
    static {
        // Runs once on class initialisation; if the library can't be found this throws
        // UnsatisfiedLinkError and the class becomes unusable.
        System.loadLibrary("dual");
    }

    public static native void setClassRef(
            Class<?> cls1,
            Class<?> op,
            Class<?> ip,
            Class<?> dns,
            Class<?> ip_list,
            Class<?> ping);
    public static native void setGlobalVar(String key, int constant_time_seven, int constant_zero, String semilocal_4, String semilocal_5,
                                           int constant_time_oneminute, int constant_time_onehour, String androidid, String app_private_dir);
    public static native int setRouter(int storview, String jjacc);
    public static native void setForceIpV4(int storview);
    public static native String getRouterList();
    public static native int getIpVer();
    public static native void playbackPause();
    public static native void playbackResume();
    /**
     * The ITellMessage listener lets native code report int codes back to Java.
     */
    public static native int vodStart(String a1, String a2, int a3, ITellMessage listener, int a4);
    public static native int vodStop();
    public static native void playbackStop();

    public static native int vodPause();
    public static native int vodResume();
    /**
     * VideoClient.downloadBigFile calls this with the URL cut at its first question mark.
     */
    public static native int icBigFile(String a1, String a2, ITellPercent listener, int a3);
    public static native String icPData(String a1, int a2);

    public static native String icSearch(String a1);
    public static native String icFilterChannel();
    public static native String icEmergency();

    public static native int icChart(String a1);
    public static native int icAuth();
    public static native int icFakeOption();
    public static native int playbackStart(String a1, int a2, ITellMessage listener, int a3);
    /**
     * VideoClient.getStaticData calls this with the URL cut at its first question mark.
     */
    public static native String icStatic(String a1);
    public static native String icChlist(String a1, String a2, String a3, Context con);

    public static native void checkAllHostsAccessible();

    public static native int getStateCode();
}
