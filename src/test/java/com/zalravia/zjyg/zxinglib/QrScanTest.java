/*
 * Checks that a scanned account reaches the right field in four places. scan clicks a screen's
 * scan button, opens CaptureActivity with the intent that screen started for a result, feeds its
 * camera one synthetic preview frame holding the QR code, and hands the finished capture's result
 * back to the screen. Each screen is opened after loginAs, and the logged-in account is switched
 * before the score-for-goods screen.
 */
package com.zalravia.zjyg.zxinglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalravia.zjyg.R;
import com.zalravia.zjyg.Screens;
import com.zalravia.zjyg.ShopStandIn;
import com.zalravia.zjyg.activities.BusinessActivity;
import com.zalravia.zjyg.activities.MemberActivity;
import com.zalravia.zjyg.activities.ScoreForGoodsActivity;
import com.zalravia.zjyg.fragments.BusinessConvertFragment;
import com.zalravia.zjyg.fragments.OrdersFragment;
import com.zalravia.zjyg.fragments.PointsConvertFragment;
import com.zalravia.zjyg.zxinglib.activity.CaptureActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Scanning a QR code from each screen that offers it. */
@RunWith(RobolectricTestRunner.class)
public class QrScanTest {

    @BeforeClass
    public static void freshStandIn() {
        ShopStandIn.restart();
    }

    /** A camera preview frame (NV21) showing the code, as the device's camera delivers it. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // The code is drawn as a square of the preview's shorter side in the top-left corner; for
        // a 640x480 preview the side is 480 and the buffer holds 640*480*3/2 = 460800 bytes.
        int side = Math.min(width, height);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[width * height * 3 / 2];
        // NV21 holds width*height luma bytes followed by half as many interleaved chroma bytes;
        // 128 is the neutral chroma value, and the loop below overwrites the whole luma part.
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean dark = x < side && y < side && code.get(x, y);
                // Only luma is written: 0 for a dark module and 255 everywhere else, including the
                // area to the right of the square.
                frame[y * width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return frame;
    }

    /** Taps the scan button, points the camera at the code and hands the answer back. */
    private static void scan(FragmentActivity screen, View scanButton, String text) throws Exception {
        scanButton.performClick();
        // The screen starts the capture for a result; the Robolectric shadow returns the intent it
        // used, so the capture opens exactly as the screen asked.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        CaptureActivity capture = Screens.open(CaptureActivity.class, request);
        // The private field named camera is read by reflection, so renaming it in CaptureActivity
        // breaks this test; its preview size gives the frame the dimensions the decoder expects.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height));
        // Asserting right after the callback requires the capture to decode and finish within that
        // call, with RESULT_OK.
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        Screens.returnResult(capture, screen);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void eachScreenPutsTheScannedAccountWhereItsCodeDoes() throws Exception {
        Screens.loginAs("13800000001", "123456");
        MemberActivity member = Screens.open(MemberActivity.class);
        scan(member, Screens.in(member, PointsConvertFragment.class, R.id.btnScan), "13900000002");
        assertEquals("13900000002", text(Screens.in(member, PointsConvertFragment.class, R.id.etBusinessAccounts)));

        Screens.loginAs("13900000001", "123456");
        ScoreForGoodsActivity score = Screens.open(ScoreForGoodsActivity.class);
        scan(score, score.findViewById(R.id.btnScan), "13900000002");
        assertEquals("13900000002", Screens.text(score, R.id.etBusiness));
        // On this screen the scanned account fills etBusiness and leaves the member info text
        // empty.
        assertEquals("", Screens.text(score, R.id.tvMemberInfo));

        BusinessActivity merchant = Screens.open(BusinessActivity.class);
        scan(merchant, Screens.in(merchant, OrdersFragment.class, R.id.btnScan), "13800000001");
        // On the merchant tabs a scan makes the member info row visible and puts the scanned
        // account in it.
        assertEquals(View.VISIBLE, Screens.in(merchant, OrdersFragment.class, R.id.rlMemberInfo).getVisibility());
        assertEquals("13800000001", text(Screens.in(merchant, OrdersFragment.class, R.id.tvMemberInfo)));
        scan(merchant, Screens.in(merchant, BusinessConvertFragment.class, R.id.btnScan), "13800000002");
        assertEquals(View.VISIBLE, Screens.in(merchant, BusinessConvertFragment.class, R.id.rlMemberInfo).getVisibility());
        assertEquals("13800000002", text(Screens.in(merchant, BusinessConvertFragment.class, R.id.tvMemberInfo)));
    }
}
