/*
 * Covers password recovery by phone and by email across the forget-password screen, the two reset
 * screens and the older email reset pair. The happy paths take the real code from the AppTesting
 * server's sentCode and end by logging in through HttpHelper with the new password. That login
 * proves the change reached the server. The refusal tests walk each screen's field checks in the
 * order they fire: local dialogs come first, then the server's refusal, shown as a toast.
 */
package com.garveto.jinyong.activity.myself;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.garveto.jinyong.AppTesting;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.myself.password.ForgetPasswordActivity;
import com.garveto.jinyong.activity.myself.password.LoginActivity;
import com.garveto.jinyong.activity.myself.password.PhoneLoginActivity;
import com.garveto.jinyong.activity.myself.password.ResetPhoneLoginPasswordPActivity;
import com.garveto.jinyong.activity.myself.password.ResetPwdForEmaiVerifycodeActivity;
import com.garveto.jinyong.activity.myself.password.ResetPwdForEmailActivity;
import com.garveto.jinyong.activity.myself.password.ResetPwdForVerifycodeActivity;
import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.helper.HttpHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.garveto.jinyong.AppTesting.*;
import static com.garveto.jinyong.activity.myself.Screens.phoneAccount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {
    private static String emailAccount() throws Exception {
        String name = signUp();
        DBHelper.clearAccount();
        return name;
    }

    @Test
    public void byPhoneWithTheServersCode() throws Exception {
        final String number = phoneAccount("oldpass1");
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btn_reset_password);
        ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
        // Opened from the username login screen, the pager starts on page 0, whose phone fields
        // are used below; opened from the phone login screen it starts on page 1.
        assertEquals(0, ((ViewPager) forget.findViewById(R.id.vp_find_pwd)).getCurrentItem());
        type(forget, R.id.et_phone_numble, number);
        click(forget, R.id.btn_getcheckcode);
        // btn_next becomes clickable only once the code request has been handled, so the code is
        // read only after the server has sent one.
        AppTesting.waitFor(() -> forget.findViewById(R.id.btn_next).isClickable());
        // The server records phone codes under the zone prefix "86" joined to the number.
        type(forget, R.id.et_checkcode, AppTesting.SERVER.sentCode("86" + number));
        click(forget, R.id.btn_next);
        ResetPhoneLoginPasswordPActivity reset = next(forget, ResetPhoneLoginPasswordPActivity.class);
        type(reset, R.id.et_password, "newpass1");
        click(reset, R.id.btn_confirm);
        awaitDialog(s(R.string.dialog_reset_password_success));
        confirm();
        next(reset, PhoneLoginActivity.class);
        // call returns the callback's values, and the first is the response code; "200" shows that
        // the new password works.
        assertEquals("200", call(cb -> HttpHelper.phoneLogin(number, "86", "newpass1", cb))[0]);
    }

    @Test
    public void byPhoneChecksItsFieldsAndAWrongCodeIsRefused() throws Exception {
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class);
        // With both fields empty, asking for a code gives a toast while going on gives a dialog.
        click(forget, R.id.btn_getcheckcode);
        assertEquals(s(R.string.toast_input_zone_or_phone), toast());
        click(forget, R.id.btn_next);
        assertEquals(s(R.string.dialog_phone_space), dialog());
        type(forget, R.id.et_phone_numble, "13911112222");
        click(forget, R.id.btn_getcheckcode);
        // The server will not send a code to this unknown number; the button is enabled again so
        // the user can retry.
        assertEquals("获取验证码失败", awaitToast());
        assertTrue(forget.findViewById(R.id.btn_getcheckcode).isEnabled());
        type(forget, R.id.et_phone_numble, "13800000001");
        click(forget, R.id.btn_next);
        assertEquals(s(R.string.dialog_checkcode_space), dialog());
        // The code screen does not check the code itself: this wrong code moves on to the reset
        // screen, and the server refuses it only at confirm.
        type(forget, R.id.et_checkcode, "000000x");
        click(forget, R.id.btn_next);
        ResetPhoneLoginPasswordPActivity reset = next(forget, ResetPhoneLoginPasswordPActivity.class);
        // A single space counts as an empty password.
        type(reset, R.id.et_password, " ");
        click(reset, R.id.btn_confirm);
        assertEquals(s(R.string.dialog_password_space), dialog());
        type(reset, R.id.et_password, "secret01x");
        click(reset, R.id.btn_confirm);
        assertEquals("找回失败，验证码错误", awaitToast());
    }

    @Test
    public void byEmailWithTheCodeSentThere() throws Exception {
        final String name = emailAccount();
        PhoneLoginActivity phone = start(PhoneLoginActivity.class);
        click(phone, R.id.btn_forget_password);
        ForgetPasswordActivity forget = next(phone, ForgetPasswordActivity.class);
        assertEquals(1, ((ViewPager) forget.findViewById(R.id.vp_find_pwd)).getCurrentItem());
        type(forget, R.id.et_email, name + "@example.com");
        click(forget, R.id.btn_send);
        awaitDialog(s(R.string.dialog_confirm_email));
        confirm();
        ResetPwdForEmaiVerifycodeActivity reset = next(forget, ResetPwdForEmaiVerifycodeActivity.class);
        type(reset, R.id.reset_verify_code, AppTesting.SERVER.sentCode(name + "@example.com"));
        type(reset, R.id.reset_new_password, "newpass2");
        click(reset, R.id.btn_confirm);
        awaitDialog(s(R.string.dialog_reset_password_success));
        confirm();
        next(reset, LoginActivity.class);
        assertEquals("200", call(cb -> HttpHelper.login(name, "newpass2", cb))[0]);
    }

    @Test
    public void byEmailChecksItsFieldsAndRefusals() throws Exception {
        // Started directly with a "way" extra of 0, after which the email field and send button
        // are exercised.
        Intent way = new Intent().putExtra("way", 0);
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class, way);
        click(forget, R.id.btn_send);
        assertEquals(s(R.string.dialog_email_space), dialog());
        // An address without a top-level domain is refused locally as malformed before any
        // request.
        type(forget, R.id.et_email, "reader01@example");
        click(forget, R.id.btn_send);
        assertEquals(s(R.string.dialog_email_err), dialog());
        type(forget, R.id.et_email, "nobody@example.com");
        click(forget, R.id.btn_send);
        // The failure toast is the local prefix followed by the server's reason for an
        // unregistered mailbox.
        assertEquals(s(R.string.Toast_send_email_code_failure) + "该邮箱未注册", awaitToast());
        // Started directly with only an email extra, so no code was ever sent and any code is
        // wrong.
        Intent email = new Intent().putExtra("email", "reader01@example.com");
        ResetPwdForEmaiVerifycodeActivity reset =
                start(ResetPwdForEmaiVerifycodeActivity.class, email);
        click(reset, R.id.btn_confirm);
        assertEquals(s(R.string.dialog_reset_verify_code_equals), dialog());
        type(reset, R.id.reset_verify_code, "123456");
        // The padded five-digit password fails the length check before the server is asked.
        type(reset, R.id.reset_new_password, " 12345 ");
        click(reset, R.id.btn_confirm);
        assertEquals(s(R.string.dialog_reset_password_length), dialog());
        type(reset, R.id.reset_new_password, "123456");
        click(reset, R.id.btn_confirm);
        // Six digits pass the local checks, so the refusal comes from the server as a wrong code.
        assertEquals(s(R.string.reset_pwd_failure) + "验证码错误", awaitToast());
    }

    /**
     * The older pair uses text_menu as the submit control on both screens.
     */
    @Test
    public void theOlderEmailScreensResetFromAnIntent() throws Exception {
        final String name = emailAccount();
        ResetPwdForEmailActivity request = start(ResetPwdForEmailActivity.class);
        type(request, R.id.edit_email, name + "@example.com");
        click(request, R.id.text_menu);
        awaitDialog(s(R.string.dialog_email_send));
        confirm();
        ResetPwdForVerifycodeActivity reset = next(request, ResetPwdForVerifycodeActivity.class);
        click(reset, R.id.text_menu);
        assertEquals(s(R.string.dialog_reset_verify_code_equals), dialog());
        // A five-digit code passes the code check, so the empty password is the next complaint,
        // even once the real code is entered.
        type(reset, R.id.reset_verify_code, "12345");
        click(reset, R.id.text_menu);
        assertEquals(s(R.string.dialog_reset_password_space), dialog());
        type(reset, R.id.reset_verify_code, AppTesting.SERVER.sentCode(name + "@example.com"));
        click(reset, R.id.text_menu);
        assertEquals(s(R.string.dialog_reset_password_space), dialog());
        type(reset, R.id.reset_new_password, "newpass3");
        // A mismatched confirmation field is caught locally.
        type(reset, R.id.reset_new_passwords, "newpass4");
        click(reset, R.id.text_menu);
        assertEquals(s(R.string.dialog_reset_password_equals), dialog());
        type(reset, R.id.reset_new_passwords, "newpass3");
        click(reset, R.id.text_menu);
        awaitDialog(s(R.string.dialog_reset_password_success));
        confirm();
        next(reset, LoginActivity.class);
        assertEquals("200", call(cb -> HttpHelper.login(name, "newpass3", cb))[0]);
        // Submitting the same code again after a successful reset ends in the wrong-code text in
        // text_alert, not in a dialog.
        click(reset, R.id.text_menu);
        AppTesting.waitFor(() -> "验证码错误".equals(text(reset, R.id.text_alert)));
    }
}
