/*
 * Covers sign-up under Robolectric in two ways: by user name from the phone login screen, and by
 * phone number with an SMS code followed by a password screen. Each flow is run once to success,
 * checking the account MyApplication then holds. Each is also run through its field checks in
 * order, ending in a refusal from the server that leaves no token stored.
 */
package com.garveto.jinyong.activity.myself;

import com.garveto.jinyong.AppTesting;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.myself.password.PhoneLoginActivity;
import com.garveto.jinyong.activity.myself.password.PhoneRegisterActivity;
import com.garveto.jinyong.activity.myself.password.RegisterActivity;
import com.garveto.jinyong.activity.myself.password.SetPhoneLoginPasswordPActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static com.garveto.jinyong.AppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    @Test
    public void usernameSignUpStoresTheNewAccount() throws Exception {
        PhoneLoginActivity phone = start(PhoneLoginActivity.class);
        // The register button on the phone login screen opens the user-name form, and next() takes
        // the activity it started.
        click(phone, R.id.btn_register);
        RegisterActivity register = next(phone, RegisterActivity.class);
        String name = unique("listener");
        // The name is typed with spaces around it, and the stored account must carry it trimmed.
        type(register, R.id.register_username, " " + name + " ");
        type(register, R.id.register_password, "pass123");
        type(register, R.id.register_passwords, "pass123");
        type(register, R.id.register_nick, "新听众");
        type(register, R.id.register_email, name + "@example.com");
        click(register, R.id.text_menu);
        AppTesting.waitFor(register::isFinishing);
        assertEquals(name, MyApplication.getAccount().username);
        assertEquals("新听众", MyApplication.getAccount().nickname);
        assertEquals(name + "@example.com", MyApplication.getAccount().email);
    }

    @Test
    public void usernameSignUpChecksEachField() throws Exception {
        // Each click shows only the first failing check, so the fields are filled one at a time in
        // the order the form checks them.
        RegisterActivity register = start(RegisterActivity.class);
        click(register, R.id.text_menu);
        assertEquals(s(R.string.dialog_register_username_space), dialog());
        type(register, R.id.register_username, "short");
        click(register, R.id.text_menu);
        assertEquals(s(R.string.dialog_register_username_length), dialog());
        type(register, R.id.register_username, unique("listener"));
        click(register, R.id.text_menu);
        assertEquals(s(R.string.dialog_register_password_space), dialog());
        // "12345 " is six characters long but still fails the length check, so the trailing space
        // does not count.
        type(register, R.id.register_password, "12345 ");
        click(register, R.id.text_menu);
        assertEquals(s(R.string.dialog_register_password_length), dialog());
        type(register, R.id.register_password, "123456");
        type(register, R.id.register_passwords, "123457");
        click(register, R.id.text_menu);
        assertEquals(s(R.string.dialog_register_password_equals), dialog());
        type(register, R.id.register_passwords, "123456");
        click(register, R.id.text_menu);
        assertEquals(s(R.string.dialog_register_nick_space), dialog());
        type(register, R.id.register_nick, "听众");
        type(register, R.id.register_email, "not-an-address");
        click(register, R.id.text_menu);
        assertEquals(s(R.string.dialog_register_nick_space), dialog());
        // An existing user name with an empty email passes the local checks and is then refused by
        // the server. The failed sign-up stores no token.
        type(register, R.id.register_username, "reader01");
        type(register, R.id.register_email, "");
        click(register, R.id.text_menu);
        assertEquals("用户名已存在", awaitToast());
        assertNull(MyApplication.getToken());
    }

    @Test
    public void phoneSignUpWithTheCodeTheServerSent() throws Exception {
        PhoneLoginActivity login = start(PhoneLoginActivity.class);
        // The menu text of the phone login screen opens the phone form. Its register button
        // becomes clickable only after a code request, and the code is taken from the test
        // server's record for zone 86 followed by the number.
        click(login, R.id.text_menu);
        PhoneRegisterActivity register = next(login, PhoneRegisterActivity.class);
        String number = "139" + unique("1000");
        type(register, R.id.et_phone_numble, number);
        click(register, R.id.btn_getcheckcode);
        AppTesting.waitFor(() -> register.findViewById(R.id.btn_register).isClickable());
        type(register, R.id.et_checkcode, AppTesting.SERVER.sentCode("86" + number));
        click(register, R.id.btn_register);
        SetPhoneLoginPasswordPActivity password = next(register, SetPhoneLoginPasswordPActivity.class);
        type(password, R.id.et_password, "phone123");
        click(password, R.id.btn_confirm);
        AppTesting.waitFor(password::isFinishing);
        assertEquals(s(R.string.label_register_success), toast());
        // The account stores the number and the zone separately. With no zone typed, the stored
        // zone is 86.
        assertEquals(number, MyApplication.getAccount().phone);
        assertEquals("86", MyApplication.getAccount().zone);
    }

    @Test
    public void phoneSignUpChecksItsFieldsAndTheServerRefusesAnSmsSdkCode() throws Exception {
        PhoneRegisterActivity register = start(PhoneRegisterActivity.class);
        click(register, R.id.btn_getcheckcode);
        assertEquals("请输入区号和手机号", toast());
        click(register, R.id.btn_register);
        assertEquals(s(R.string.dialog_phone_space), dialog());
        String number = "6" + unique("100000");
        type(register, R.id.et_phone_numble, number);
        click(register, R.id.btn_register);
        assertEquals(s(R.string.dialog_checkcode_space), dialog());
        // After a zone other than 86 is chosen, the code request writes an SMSSDK log line. The
        // code is read as the text after that line's last space.
        type(register, R.id.et_zone, "中国香港 +852");
        click(register, R.id.btn_getcheckcode);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        String sms = logs.get(logs.size() - 1).msg;
        type(register, R.id.et_checkcode, sms.substring(sms.lastIndexOf(' ') + 1));
        click(register, R.id.btn_register);
        SetPhoneLoginPasswordPActivity password = next(register, SetPhoneLoginPasswordPActivity.class);
        // The password screen checks for blank input before length, so two spaces get the blank
        // message and 12345 gets the length message.
        type(password, R.id.et_password, "  ");
        click(password, R.id.btn_confirm);
        assertEquals(s(R.string.dialog_password_space), dialog());
        type(password, R.id.et_password, "12345");
        click(password, R.id.btn_confirm);
        assertEquals(s(R.string.dialog_register_password_length), dialog());
        type(password, R.id.et_password, "123456");
        click(password, R.id.btn_confirm);
        // The server does not accept the code taken from the SMSSDK log, so sign-up fails with its
        // reason appended and no token is stored.
        assertEquals(s(R.string.label_register_failure) + "验证码错误", awaitToast());
        assertNull(MyApplication.getToken());
    }
}
