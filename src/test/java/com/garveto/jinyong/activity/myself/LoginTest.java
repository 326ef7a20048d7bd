/*
 * Exercises username login and phone login, both reached from the Myself tab or started directly.
 * A successful login finishes the screen with RESULT_OK and leaves the account in MyApplication.
 * The refusal tests step through each form's checks in the order they fire: empty fields, password
 * length, and for phone the zone, before the server rejects a wrong password. A rejected login
 * leaves no token in MyApplication.
 */
package com.garveto.jinyong.activity.myself;

import android.app.Activity;
import android.widget.ListView;

import com.garveto.jinyong.AppTesting;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.MainActivity;
import com.garveto.jinyong.activity.myself.password.LoginActivity;
import com.garveto.jinyong.activity.myself.password.PhoneLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.garveto.jinyong.AppTesting.*;
import static com.garveto.jinyong.activity.myself.Screens.myselfTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Test
    public void usernameLoginFromTheMyselfTabStoresTheAccountAndTheTabShowsIt() throws Exception {
        MainActivity main = myselfTab();
        // When logged out, tapping the nickname opens phone login; the username form is one tap
        // further.
        click(main, R.id.account_nickname);
        PhoneLoginActivity phone = next(main, PhoneLoginActivity.class);
        click(phone, R.id.btn_username_login);
        LoginActivity login = next(phone, LoginActivity.class);
        type(login, R.id.edit_username, "reader01");
        type(login, R.id.edit_password, "secret01");
        click(login, R.id.text_menu);
        // The login screen finishes itself once the server accepts the login, so waiting on
        // isFinishing waits for the whole round trip.
        AppTesting.waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(s(R.string.toast_login_success), toast());
        assertEquals("reader01", MyApplication.getAccount().username);
        // The tab refreshes its header on resume and then shows the account's nickname from the
        // server, not the username typed.
        resume(main);
        AppTesting.waitFor(() -> "听书人".equals(text(main, R.id.account_nickname)));
    }

    @Test
    public void phoneLoginWithTheZonePickedFromTheList() throws Exception {
        MainActivity main = myselfTab();
        click(main, R.id.account_header);
        PhoneLoginActivity phone = next(main, PhoneLoginActivity.class);
        click(phone, R.id.et_zone);
        ChooseZoneActivity zones = next(phone, ChooseZoneActivity.class);
        ListView list = (ListView) zones.findViewById(R.id.lv_zone);
        // Picking row 1 and returning sets the Hong Kong zone. Row 0 is then picked again so the
        // number is logged in under +86, the zone that account was registered with.
        list.performItemClick(null, 1, 1);
        back(phone, zones);
        assertEquals("中国香港 +852", text(phone, R.id.et_zone));
        list.performItemClick(null, 0, 0);
        back(phone, zones);
        type(phone, R.id.et_phone_numble, "13800000001");
        type(phone, R.id.et_password, "secret01");
        click(phone, R.id.login);
        AppTesting.waitFor(phone::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());
        // The phone number maps to the same reader01 account that the username login uses.
        assertEquals("13800000001", MyApplication.getAccount().phone);
        assertEquals("reader01", MyApplication.getAccount().username);
    }

    @Test
    public void usernameLoginChecksItsFieldsAndAWrongPasswordIsRefused() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.text_menu);
        assertEquals(s(R.string.dialog_username_space), dialog());
        type(login, R.id.edit_username, "reader01");
        // A password of only spaces counts as empty.
        type(login, R.id.edit_password, "   ");
        click(login, R.id.text_menu);
        assertEquals(s(R.string.dialog_password_space), dialog());
        // " abcde " is refused by the length check, which is reported with the change-password
        // length message.
        type(login, R.id.edit_password, " abcde ");
        click(login, R.id.text_menu);
        assertEquals(s(R.string.dialog_change_password_new_password_length), dialog());
        type(login, R.id.edit_password, "secret99");
        click(login, R.id.text_menu);
        // The toast is the local failure prefix followed by the server's reason, and no token is
        // kept.
        assertEquals(s(R.string.toast_login_failure) + "用户名或密码错误", awaitToast());
        assertFalse(login.isFinishing());
        assertNull(MyApplication.getToken());
    }

    @Test
    public void phoneLoginChecksItsFieldsAndAWrongPasswordIsRefused() throws Exception {
        PhoneLoginActivity phone = start(PhoneLoginActivity.class);
        click(phone, R.id.login);
        assertEquals(s(R.string.dialog_phone_space), dialog());
        type(phone, R.id.et_phone_numble, "13800000001");
        click(phone, R.id.login);
        assertEquals(s(R.string.dialog_password_space), dialog());
        type(phone, R.id.et_password, "12345");
        click(phone, R.id.login);
        assertEquals(s(R.string.dialog_change_password_new_password_length), dialog());
        // The zone is checked only after phone and password pass, so it is emptied last to reach
        // its dialog.
        type(phone, R.id.et_zone, "");
        click(phone, R.id.login);
        assertEquals(s(R.string.dialog_zone_space), dialog());
        type(phone, R.id.et_zone, "中国 +86");
        type(phone, R.id.et_password, "secret02");
        click(phone, R.id.login);
        assertEquals(s(R.string.toast_login_failure) + "用户名或密码错误", awaitToast());
        assertNull(MyApplication.getToken());
    }
}
