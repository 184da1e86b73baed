/*
 * Checks that the phone remote's address, built from PlaylistServer.baseDir and port 21119, is
 * what the QR images encode. The home entry at position 3 shows its code only once focused.
 * Clicking that entry opens the QR screen, whose image must decode to the same text.
 */
package com.torranex.activity;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zalvolio.iptvgo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.server.PlaylistServer;

/** The QR screen and the home's QR entry show the phone remote's address. */
@RunWith(RobolectricTestRunner.class)
public class MtvQRCodeTest {
    @After
    public void close() {
        Ktv.closeAll();
    }

    /**
     * Turns the ImageView's bitmap into ARGB ints for ZXing and returns the decoded text. The view
     * must hold a BitmapDrawable, and QRCodeReader throws if it finds no code.
     */
    private static String decode(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void remoteAddressAsQrCode() throws Exception {
        MtvHomeActivity home = Ktv.home();
        // The same address as the one MtvRulesTest posts to.
        String address = "http://" + PlaylistServer.baseDir + ":21119";

        RecyclerView entries = home.findViewById(R.id.rv_entry);
        View qrEntry = entries.findViewHolderForAdapterPosition(3).itemView;
        // Focus, not a click, makes the code appear. Ktv.until returns false after 1 s without
        // failing, so the next assert is what fails.
        qrEntry.findViewById(R.id.sub_root).requestFocus();
        Ktv.until(() -> qrEntry.findViewById(R.id.iv_qrcode).getVisibility() == View.VISIBLE, 1000);
        assertEquals(View.VISIBLE, qrEntry.findViewById(R.id.iv_qrcode).getVisibility());
        assertEquals(address, decode(qrEntry.findViewById(R.id.iv_qrcode)));

        // A click on the same entry opens the full QR screen.
        Ktv.click(home, R.id.rv_entry, 3, false);
        MtvQRCodeActivity qr = Ktv.next(home);
        assertEquals(address, decode(qr.findViewById(R.id.iv_qrcode)));
    }
}
