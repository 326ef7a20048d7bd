/*
 * Drives the account-profile screens under Robolectric against the test server. Each test signs up
 * a fresh account and reaches a screen either through the Myself tab and the profile or by
 * starting it directly. It then types, clicks and waits for the activity to finish. Results are
 * checked in three places: the toasts or dialogs the screen shows, the account MyApplication
 * holds, and what the server answers to later calls. The avatar test also feeds the header screen
 * a picked picture and synthetic touch events, then reads the image matrix to check panning and
 * pinch zoom.
 */
package com.garveto.jinyong.activity.myself;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.garveto.jinyong.AppTesting;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.MainActivity;
import com.garveto.jinyong.activity.myself.data.PersonalDataActivity;
import com.garveto.jinyong.activity.myself.password.ChangePasswordActivity;
import com.garveto.jinyong.activity.myself.password.SetNewPhoneNumberActivity;
import com.garveto.jinyong.helper.HttpHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.InputStream;
import java.net.URL;

import static com.garveto.jinyong.AppTesting.*;
import static com.garveto.jinyong.activity.myself.Screens.myselfTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /** The profile, reached from the Myself tab's avatar. */
    private static PersonalDataActivity profile() throws Exception {
        MainActivity main = myselfTab();
        // Clicking the account header of the Myself tab starts the profile, and next() takes the
        // activity it started.
        click(main, R.id.account_header);
        return next(main, PersonalDataActivity.class);
    }

    @Test
    public void nicknameChangedFromTheProfile() throws Exception {
        String name = signUp();
        PersonalDataActivity profile = profile();
        // signUp returns the user name. The profile shows it as the user name and as the local
        // part of the email, and the phone row reads as not bound because a fresh account has no
        // phone.
        assertEquals(name, text(profile, R.id.tv_username));
        assertEquals(name + "@example.com", text(profile, R.id.binding_account_email_status));
        assertEquals(s(R.string.label_binding_not), text(profile, R.id.binding_account_phone_status));
        click(profile, R.id.fl_nickname);
        ReplaceNicknameActivity nickname = next(profile, ReplaceNicknameActivity.class);
        // A blank nickname is refused with a toast and the screen stays open. The padded nickname
        // typed next is saved with its spaces trimmed, as the later checks on the profile and on
        // the account show.
        type(nickname, R.id.et_nickname, "  ");
        click(nickname, R.id.text_menu);
        assertEquals(s(R.string.resume_load_nickname), toast());
        type(nickname, R.id.et_nickname, " 夜读人 ");
        click(nickname, R.id.text_menu);
        // Saving goes through the server, so the test waits until the nickname screen finishes
        // before reading the success toast.
        AppTesting.waitFor(nickname::isFinishing);
        assertEquals(s(R.string.toast_reset_nickname_success), toast());
        // Back on the profile, the nickname row must show the updated account. The email check
        // confirms that changing the nickname left the other fields alone.
        back(profile, nickname);
        assertEquals("夜读人", text(profile, R.id.tv_nickname));
        assertEquals("夜读人", MyApplication.getAccount().nickname);
        assertEquals(name + "@example.com", MyApplication.getAccount().email);
    }

    @Test
    public void avatarFromTheGalleryPannedZoomedAndUploaded() throws Exception {
        signUp();
        PersonalDataActivity profile = profile();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(profile, R.id.iv_header);
        ChangeHeaderActivity header = next(profile, ChangeHeaderActivity.class);
        // The header screen opens a choice dialog at once. Item 1 picks the gallery, and item 0
        // (used in the camera test) picks the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent chooser = shadowOf(header).getNextStartedActivityForResult().intent;
        // The started intent is a chooser that wraps the real request under EXTRA_INTENT, and that
        // request must be a GET_CONTENT for any image type.
        Intent gallery = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        Uri picture = Uri.parse("android.resource://" + header.getPackageName() + "/" + R.drawable.book_default);
        shadowOf(header).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
        ImageView photograph = (ImageView) header.findViewById(R.id.photograph);
        assertNotNull(photograph.getDrawable());
        // The picture must be drawn with the MATRIX scale type, because the pan and zoom checks
        // below read the view's image matrix.
        assertEquals(ImageView.ScaleType.MATRIX, photograph.getScaleType());
        float[] before = matrix(photograph);
        // One finger pressed at (100, 100) and dragged to (130, 90) must shift the translation by
        // +30 on x and -10 on y.
        touch(photograph, MotionEvent.ACTION_DOWN, 100, 100);
        touch(photograph, MotionEvent.ACTION_MOVE, 130, 90);
        touch(photograph, MotionEvent.ACTION_UP, 130, 90);
        float[] moved = matrix(photograph);
        assertEquals(30f, moved[Matrix.MTRANS_X] - before[Matrix.MTRANS_X], 0.01f);
        assertEquals(-10f, moved[Matrix.MTRANS_Y] - before[Matrix.MTRANS_Y], 0.01f);
        touch(photograph, MotionEvent.ACTION_DOWN, 100, 100);
        // The second finger joins with ACTION_POINTER_DOWN for pointer index 1, so the two
        // pointers start 100 pixels apart, at (100, 100) and (200, 100).
        touch(photograph, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
        // Spreading the fingers to (50, 100) and (250, 100) makes the gap 200, twice the starting
        // 100, so the x scale must double compared with the matrix after the pan.
        touch(photograph, MotionEvent.ACTION_MOVE, 50, 100, 250, 100);
        assertEquals(2f, matrix(photograph)[Matrix.MSCALE_X] / moved[Matrix.MSCALE_X], 0.01f);
        // Confirming is held back until layout has given header_image a nonzero width.
        AppTesting.waitFor(() -> header.findViewById(R.id.header_image).getWidth() > 0);
        click(header, R.id.btn_choose);
        AppTesting.waitFor(header::isFinishing);
        assertEquals(s(R.string.toast_replace_header_success), toast());
        // The finished screen returns the uploaded image's address in the "head" extra, and that
        // address must point under the server's /images/head/ path.
        String head = shadowOf(header).getResultIntent().getStringExtra("head");
        assertTrue(head, head.startsWith(AppTesting.SERVER.url() + "/images/head/"));
        // Reading one byte proves the server serves the file, because read returns -1 only when
        // the stream is empty.
        try (InputStream in = new URL(head).openStream()) {
            assertTrue(in.read() >= 0);
        }
        back(profile, header);
        // With the profile back on top, a sync from the server must bring the same head address
        // into the local account. The wait lets the sync complete asynchronously.
        MyApplication.syncAccount();
        AppTesting.waitFor(() -> head.equals(MyApplication.getAccount().head));
    }

    /**
     * Copies the view's current image matrix into a nine-value array indexed by the Matrix.M*
     * constants.
     */
    private static float[] matrix(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values;
    }

    /** A touch event with one pointer per (x, y) pair. */
    private static void touch(ImageView view, int action, float... xy) {
        // Values are read as x, y pairs, so an odd trailing value is dropped. Pointer ids run 0,
        // 1, and so on, in the order given.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime. Meta state, button state, device
        // id, edge flags, source and flags are zero, and both precisions are 1.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void aCameraPictureIsShownAndBackingOutOfTheCameraCloses() throws Exception {
        // The screen is started directly without signing up, because this test ends before any
        // upload. Item 0 of the dialog picks the camera.
        ChangeHeaderActivity header = start(ChangeHeaderActivity.class);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent chooser = shadowOf(header).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE,
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Bitmap thumbnail = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        // A camera result carries its picture as a Bitmap in the "data" extra. A 120 by 90 bitmap
        // must be shown, and the screen must stay open.
        shadowOf(header).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        assertNotNull(((ImageView) header.findViewById(R.id.photograph)).getDrawable());
        assertFalse(header.isFinishing());
        // A later cancelled result for the same request must close the screen.
        shadowOf(header).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertTrue(header.isFinishing());
    }

    @Test
    public void thirdPartyBindingFailsWithoutBindingAnything() throws Exception {
        signUp();
        PersonalDataActivity profile = profile();
        click(profile, R.id.fl_bangding);
        BindingAccountActivity binding = next(profile, BindingAccountActivity.class);
        int[] rows = {R.id.binding_account_sina_weibo_layout, R.id.binding_account_qq_weibo_layout,
                R.id.binding_account_qq_qzone_layout, R.id.binding_account_renren_layout};
        int[] states = {R.id.binding_account_sina_weibo_status, R.id.binding_account_qq_weibo_status,
                R.id.binding_account_qq_qzone_status, R.id.binding_account_renren_status};
        // Each third-party row is clicked in turn, and its status must still read as not bound
        // afterwards. The binding screen must stay open throughout.
        for (int i = 0; i < rows.length; i++) {
            click(binding, rows[i]);
            AppTesting.waitFor(() -> true);
            assertEquals(s(R.string.label_binding_not), text(binding, states[i]));
        }
        assertFalse(binding.isFinishing());
    }

    @Test
    public void passwordChangedFromTheProfile() throws Exception {
        final String name = signUp();
        PersonalDataActivity profile = profile();
        click(profile, R.id.fl_xiugai);
        ChangePasswordActivity change = next(profile, ChangePasswordActivity.class);
        // The old password is the one signUp used, and the new one is typed twice, identically.
        type(change, R.id.change_password_old_password, PASSWORD);
        type(change, R.id.change_password_new_password, "changed1");
        type(change, R.id.change_password_new_passwords, "changed1");
        click(change, R.id.btn_confirm);
        AppTesting.waitFor(change::isFinishing);
        assertEquals(s(R.string.toast_replace_pwd_success), toast());
        // call returns the callback's arguments, and the first of them is the status code. The new
        // password must log in with 200, and the old one must be refused with 400.
        assertEquals("200", call(cb -> HttpHelper.login(name, "changed1", cb))[0]);
        assertEquals("400", call(cb -> HttpHelper.login(name, PASSWORD, cb))[0]);
    }

    @Test
    public void passwordChangeChecksItsFieldsAndAWrongOldPasswordIsRefused() throws Exception {
        signUp();
        ChangePasswordActivity change = start(ChangePasswordActivity.class);
        // Each click shows only the first failing check, in this order: old password empty, new
        // password empty, new password shorter than six, confirmation empty, confirmation
        // different.
        click(change, R.id.btn_confirm);
        assertEquals(s(R.string.dialog_change_password_old_password_space), dialog());
        type(change, R.id.change_password_old_password, "wrongold");
        click(change, R.id.btn_confirm);
        assertEquals(s(R.string.dialog_change_password_new_password_space), dialog());
        type(change, R.id.change_password_new_password, "12345");
        click(change, R.id.btn_confirm);
        assertEquals(s(R.string.dialog_change_password_new_password_length), dialog());
        type(change, R.id.change_password_new_password, "123456");
        click(change, R.id.btn_confirm);
        assertEquals(s(R.string.dialog_change_password_new_passwords_space), dialog());
        type(change, R.id.change_password_new_passwords, "123465");
        click(change, R.id.btn_confirm);
        assertEquals(s(R.string.dialog_change_password_new_passwords_equals), dialog());
        type(change, R.id.change_password_new_passwords, "123456");
        click(change, R.id.btn_confirm);
        // Every field passes locally, so the server is asked and refuses the wrong old password.
        // Its reason is appended to the failure toast, and the screen stays open.
        assertEquals(s(R.string.toast_replace_failure) + "原密码错误", awaitToast());
        assertFalse(change.isFinishing());
    }

    @Test
    public void phoneBoundFromTheProfileWithTheServersCode() throws Exception {
        signUp();
        PersonalDataActivity profile = profile();
        click(profile, R.id.fl_phone_number);
        BindingPhoneActivity binding = next(profile, BindingPhoneActivity.class);
        click(binding, R.id.btn_replace_phone_number);
        SetNewPhoneNumberActivity phone = next(binding, SetNewPhoneNumberActivity.class);
        String number = "136" + unique("1000");
        type(phone, R.id.et_phone_numble, number);
        click(phone, R.id.btn_getcheckcode);
        // Submit becomes clickable once the code request has been answered. The code typed is the
        // one the test server recorded for zone 86 followed by the number.
        AppTesting.waitFor(() -> phone.findViewById(R.id.btn_submit).isClickable());
        type(phone, R.id.et_checkcode, AppTesting.SERVER.sentCode("86" + number));
        click(phone, R.id.btn_submit);
        AppTesting.waitFor(phone::isFinishing);
        assertEquals(number, MyApplication.getAccount().phone);
        // Each earlier screen is resumed before it is read, since it was covered while the number
        // changed.
        resume(binding);
        assertEquals(s(R.string.current_phone_number) + number, text(binding, R.id.tv_phone_number));
        resume(profile);
        // The profile masks the fourth to sixth digits, so 13612345678 would show as 136***45678.
        assertEquals(number.substring(0, 3) + "***" + number.substring(6), text(profile, R.id.binding_account_phone_status));
    }

    @Test
    public void phoneBindingChecksItsFieldsAndAWrongCodeIsRefused() throws Exception {
        signUp();
        SetNewPhoneNumberActivity phone = start(SetNewPhoneNumberActivity.class);
        // With no number, the code request is refused at once with a toast. Submit checks the code
        // field first, then the number.
        click(phone, R.id.btn_getcheckcode);
        assertEquals("请输入区号和手机号", toast());
        click(phone, R.id.btn_submit);
        assertEquals(s(R.string.dialog_checkcode_space), dialog());
        type(phone, R.id.et_checkcode, "123456");
        click(phone, R.id.btn_submit);
        assertEquals(s(R.string.dialog_phone_space), dialog());
        type(phone, R.id.et_phone_numble, "136" + unique("2000"));
        click(phone, R.id.btn_submit);
        // With both fields filled, a code never sent for this number is refused by the server, and
        // the account's phone stays empty.
        assertEquals("更改失败,验证码错误", awaitToast());
        assertEquals("", MyApplication.getAccount().phone);
    }

    @Test
    public void theOlderInformationScreenSavesNicknameAndEmail() throws Exception {
        String name = signUp();
        // The older screen starts filled with the account's email. An address such as
        // reader01@example fails the local format check.
        ModifyInformationActivity modify = start(ModifyInformationActivity.class);
        assertEquals(name + "@example.com", text(modify, R.id.modify_email));
        type(modify, R.id.modify_email, "reader01@example");
        click(modify, R.id.text_menu);
        assertEquals(s(R.string.dialog_modify_email_format), dialog());
        type(modify, R.id.modify_email, "reader01@example.com");
        click(modify, R.id.text_menu);
        // An address already used by another account passes the local check, but the server's
        // refusal shows in the text_alert view, and the screen stays open for the next attempt.
        AppTesting.waitFor(() -> "该邮箱已被使用".equals(text(modify, R.id.text_alert)));
        type(modify, R.id.modify_nickname, "旧屏改名");
        type(modify, R.id.modify_email, "x" + name + "@example.com");
        click(modify, R.id.text_menu);
        AppTesting.waitFor(modify::isFinishing);
        // Success finishes with RESULT_OK and the label's resource id in the "massage" extra. The
        // new values reach the local account only after a sync.
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
        assertEquals(R.string.label_change_success, shadowOf(modify).getResultIntent().getIntExtra("massage", 0));
        MyApplication.syncAccount();
        AppTesting.waitFor(() -> "旧屏改名".equals(MyApplication.getAccount().nickname));
        assertEquals("x" + name + "@example.com", MyApplication.getAccount().email);
    }
}
