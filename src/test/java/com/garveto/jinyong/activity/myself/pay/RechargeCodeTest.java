/*
 * Tests for redeeming recharge codes, either typed on RechargeCodeActivity or scanned from the
 * settings screen through CaptureActivity into ResultScanActivity. Code length is checked on the
 * device first, and only codes long enough reach the server, which credits a known code once and
 * refuses it after that. The frame helper draws a QR code into a camera preview buffer so the
 * scanner can be fed without a real camera.
 */
package com.garveto.jinyong.activity.myself.pay;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.EditText;

import com.garveto.jinyong.AppTesting;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.discovery.zxingscan.CaptureActivity;
import com.garveto.jinyong.activity.myself.ResultScanActivity;
import com.garveto.jinyong.activity.myself.SettingActivity;
import com.garveto.jinyong.helper.DBHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static com.garveto.jinyong.AppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RechargeCodeTest {

    private static void enter(RechargeCodeActivity screen, String code) {
        ((EditText) screen.findViewById(R.id.recharge_code)).setText(code);
        screen.findViewById(R.id.btn_go_exchange).performClick();
    }

    @Test
    public void shortCodesAreRefusedOnTheSpotAndUnknownOnesByTheServer() throws Exception {
        String name = signUp();
        RechargeCodeActivity screen = start(RechargeCodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RechargeCodeActivity.class));
        // Fifteen characters are refused locally with a dialog, while sixteen pass that check and
        // reach the server, which answers "兑换码无效". The balance stays 0.
        enter(screen, "ABCDEFGHIJKLMNO");
        assertTrue(dialogText().contains(screen.getString(R.string.dialog_recharge_code)));

        enter(screen, "ABCDEFGHIJKLMNOP");
        assertEquals("兑换码无效", awaitToast());
        assertEquals(0, AppTesting.SERVER.balance(name));
    }

    @Test
    public void aCodeTheServerKnowsCreditsTheAccountOnce() throws Exception {
        String name = signUp();
        // The code includes the signed-up name, so it is unique to this account. It is worth 60
        // coins.
        AppTesting.SERVER.addRedeemCode("REDEEM-CODE-" + name, 60);
        RechargeCodeActivity screen = start(RechargeCodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RechargeCodeActivity.class));
        enter(screen, "REDEEM-CODE-" + name);
        AppTesting.waitFor(screen::isFinishing);
        assertEquals(screen.getString(R.string.dialog_recharge_code_success, 60), toast());
        // Both the server and the locally stored account reflect the 60 coins.
        assertEquals(60, DBHelper.getAccount().balance);

        // A fresh screen is needed because the first one finished. Redeeming the same code again
        // is refused, and the balance stays at 60.
        screen = start(RechargeCodeActivity.class, new Intent(RuntimeEnvironment.getApplication(), RechargeCodeActivity.class));
        enter(screen, "REDEEM-CODE-" + name);
        AppTesting.waitFor(() -> "兑换码无效".equals(toast()));
        assertEquals(60, AppTesting.SERVER.balance(name));
    }

    /**
     * An NV21 preview frame of the given size as a camera sees a code: the luminance of the QR code
     * of text at half the frame's size amid white (all white without one), then the chroma.
     */
    private static byte[] frame(String text, Camera.Size size) throws Exception {
        // Centres the code: a 640x480 preview gives a 320x240 code placed at (160, 120).
        int left = size.width / 4;
        int top = size.height / 4;
        // With no text, the matrix has no set bits, so the frame is all white and holds nothing to
        // decode.
        BitMatrix code = text == null ? new BitMatrix(size.width / 2, size.height / 2)
                : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width / 2, size.height / 2);
        // NV21 holds one luminance byte per pixel followed by interleaved chroma at half that
        // size, hence width * height * 3 / 2.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma. The luminance part is overwritten below, so only the chroma keeps
        // this value.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                boolean dark = x >= left && x < left + code.getWidth() && y >= top && y < top + code.getHeight()
                        && code.get(x - left, y - top);
                // Black luminance for set code bits, and white everywhere else, including the area
                // around the code.
                nv21[y * size.width + x] = dark ? 0 : (byte) 255;
            }
        }
        return nv21;
    }

    @Test
    public void aLinkScannedFromTheSettingsFillsTheCodeAndRedeemsIt() throws Exception {
        String name = signUp();
        AppTesting.SERVER.addRedeemCode("REDEEM-CODE-SCANNED", 60);
        // Camera permission is granted up front so the capture screen opens its camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SettingActivity setting = start(SettingActivity.class);
        click(setting, R.id.setting_scanQRcode);
        CaptureActivity capture = next(setting, CaptureActivity.class);
        // The screen's private "camera" field is read by reflection to get its preview size and to
        // drive its preview callback.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A blank frame decodes to nothing, so the scanner keeps running.
        shadowOf(camera).invokePreviewCallback(frame(null, size));
        assertFalse(capture.isFinishing());
        shadowOf(camera).invokePreviewCallback(frame("https://api.example/REDEEM-CODE-SCANNED", size));
        assertTrue(capture.isFinishing());

        ResultScanActivity scan = next(capture, ResultScanActivity.class);
        assertEquals("REDEEM-CODE-SCANNED", text(scan, R.id.et_activity_code));
        click(scan, R.id.btn_go_exchange);
        AppTesting.waitFor(() -> dialogText().contains(scan.getString(R.string.dialog_recharge_code_success, 60)));
        assertEquals(60, AppTesting.SERVER.balance(name));
        click(scan, R.id.btn_go_exchange);
        // On this screen, the second redemption's refusal appears in the text_alert view rather
        // than as a toast.
        AppTesting.waitFor(() -> text(scan, R.id.text_alert).length() > 0);
        assertEquals("兑换码无效", text(scan, R.id.text_alert));
        assertEquals(60, AppTesting.SERVER.balance(name));

        // A short code is refused locally here too, with the same dialog as on the typed-code
        // screen.
        type(scan, R.id.et_activity_code, "SHORT");
        click(scan, R.id.btn_go_exchange);
        assertTrue(dialogText().contains(scan.getString(R.string.dialog_recharge_code)));
    }
}
