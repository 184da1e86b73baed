package dnet;

/**
 * Loads no library of its own. Its native methods link only after one is loaded, for example by
 * DualClient's static block.
 */
public class VideoClient  {
    public static native String getPositiveIp(String h, int IPV);
    public static native int playbackStart(String userId, int code, int DeviceNO, ITellMessage tellMessage, int IPV);
    public static native int playbackStop();

    public static int downloadBigFile(String url, String filename, ITellPercent listener, int IPV) {
        // Remove any query parts of the URL
        String cleanUrl = url.substring(0, url.indexOf("?"));
        // Example: "file.bin?t=1" is passed on as "file.bin".
        return DualClient.icBigFile(cleanUrl, filename, listener, IPV);
    }

    public static String getStaticData(String url) {
        // Remove any query parts of the URL
        String cleanUrl = url.substring(0, url.indexOf("?"));
        return DualClient.icStatic(cleanUrl);
    }
}
