/*
 * Shows a QR code holding an http address built from PlaylistServer.baseDir and port 21119, drawn
 * 72 dp wide. While started, it listens on EventBus for queue events and opens the play screen
 * when songs are waiting or playback is forced.
 */
package com.torranex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.zalvolio.iptvgo.R;

import app.server.PlaylistServer;
import app.songdata.SongState;
import app.mtv.ui.BaseLocaleActivity;
import app.util.AppUtils;

import barcode.android.encode.QrCodeEncoder;
import com.google.zxing.WriterException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;

public class MtvQRCodeActivity extends BaseLocaleActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 绑定布局
        setContentView(R.layout.activity_mtv_qrcode);

        // 查找二维码图片展示视图
        ImageView qrCodeView = (ImageView) findViewById(R.id.iv_qrcode);

        // 格式化二维码扫码点歌地址字符串
        String url = String.format(Locale.ENGLISH, "http://%s:%d", PlaylistServer.baseDir, 21119);
        // 创建二维码生成器，设置二维码生成地址，图片边长
        QrCodeEncoder generator = new QrCodeEncoder(url, null, "TEXT_TYPE", AppUtils.dpToPx(72.0F));
        // If encoding throws WriterException, the stack trace is printed and the ImageView gets no
        // bitmap; the screen still opens.
        try {
            // 生成二维码
            qrCodeView.setImageBitmap(generator.encode());
        } catch (WriterException e) {
            // 生成二维码失败，输出堆栈跟踪
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlaylistServer.QueueEvent event) {
        // Same rule as the home screen: type 0 opens playback only when the playlist is non-empty,
        // and type 1 always does.
        if (event.type == 0 && SongState.dbHelper.getPlaylistCount() > 0 ||
                event.type == 1) {
            // 播放列表内仍有歌曲或强制播放时，开始播放
            startActivity(new Intent(this, MtvPlayActivity.class));
        }
    }

    @Override
    public void onStart() {
        // Registered only while started, so events arrive on the main thread only while the screen
        // is in use.
        super.onStart();
        // 订阅EventBus统一的事件分发
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // 取消订阅EventBus统一的事件分发
        EventBus.getDefault().unregister(this);
    }

}
