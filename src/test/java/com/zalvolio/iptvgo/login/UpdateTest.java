package com.zalvolio.iptvgo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import device.Device;

/** Home offers a newer version of the app, downloads it and hands it to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() {
        HomeActivity home = Flow.home("kids", "5678");   // the stand-in offers kids version 507
        // the offer shows at once, or at the next menu choice when it came before the install permission was known
        Flow.until(() -> ShadowDialog.getLatestDialog() != null || home.updateInfo != null, 5000);
        if (ShadowDialog.getLatestDialog() == null)
            home.findViewById(R.id.iv_live).performClick();
        Device.idle();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();

        Intent install = Flow.started(home, 10000);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.zalvolio.iptvgo.provider", install.getData().getAuthority());
        assertTrue(new File(home.getExternalCacheDir(), "sub/update.apk").length() > 0);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.pb_download).getVisibility());
    }

    @Test
    public void sameVersionOffersNothing() {
        HomeActivity home = Flow.home("demo", "1234");   // the stand-in offers demo version 506
        Device.idle(1500);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(Flow.started(home, 10));
    }
}
