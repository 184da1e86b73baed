package app.net.download;

import android.os.Handler;
import android.os.Message;

import app.data.AppConfig;

import dnet.VideoClient;

import java.io.File;
import java.util.Locale;

/**
 * Downloads a server file through the native client on a background thread. The message is sent
 * only when the file was written; a failed download leaves no file and sends nothing.
 */
public class Downloader {

    public static void download(final String url, final File dest, final Handler handler, final Message message) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File parent = dest.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                // downloadBigFile cuts the url at '?', so the query only has to be there.
                String query = String.format(Locale.ENGLISH, "%s?name=%s&pass=%s&androidid=%s&lang=%s&ver=%d",
                        url, AppConfig.userName, AppConfig.password, AppConfig.androidId, "cn", 506);
                if (VideoClient.downloadBigFile(query, dest.getAbsolutePath(), null, 0) == 0) {
                    if (handler != null && message != null) {
                        handler.sendMessage(message);
                    }
                } else {
                    dest.delete();
                }
            }
        }).start();
    }
}
