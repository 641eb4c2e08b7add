/*
 * Drives RegisterFragment in both its uses: sign-up from the login screen's sign-up link and
 * password reset from its reset link. It runs against the backend server and SMSSDK, whose
 * sentCode gives the code sent to a phone, or null. requestCode asks for a code and waits for it;
 * fill types the code and both passwords. What reached the server is checked through user records
 * and request counts, and what was refused in the app through toasts.
 */
package com.melravex.bicycle.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.melravex.bicycle.R;
import com.melravex.bicycle.model.AccountManager;
import com.melravex.bicycle.view.person.devicemgr.DeviceManagerFragment;
import com.melravex.bicycle.view.register.LoginFragment;
import com.melravex.bicycle.view.register.RegisterFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.smssdk.SMSSDK;

/** Register with a phone code, and reset the password the same way. */
public class RegisterTest extends AccountTestBase {

    @Test
    public void registerWithAPhoneCodeThenBindADevice() {
        click(startAtLogin(), R.id.tv_login_signUp);
        RegisterFragment register = waitFor(RegisterFragment.class);
        String code = requestCode(register, "13900000001");
        // Once a code is sent, the get-code button shows a 60-second countdown.
        assertEquals("60\"倒计时", text(register, R.id.tv_reg_getCode));
        fill(register, code, "newpass1", "newpass1");
        click(register, R.id.tv_reg_confirm);

        DeviceManagerFragment devices = waitFor(DeviceManagerFragment.class);
        // A finished sign-up opens the device manager with the "register" argument true and leaves
        // the new user logged in.
        assertTrue(devices.getArguments().getBoolean("register"));
        JsonObject user = server.store().userByAccount("13900000001");
        assertNotNull(user);
        assertEquals("newpass1", user.get("password").getAsString());
        assertEquals(user.get("userId").getAsInt(), AccountManager.getInstance().getAccountId());
        assertTrue(pref("autologin"));
    }

    @Test
    public void registerChecksThePhoneThePasswordsAndTheCode() {
        seedUser("13900000002", "13900000002", "secret2", "Taken");
        click(startAtLogin(), R.id.tv_login_signUp);
        RegisterFragment register = waitFor(RegisterFragment.class);

        // A short number is refused in the app; a taken number is refused after exactly one
        // checkAccountExists request, and no SMS code goes out.
        type(register, R.id.et_reg_telePhone, "1390000");
        click(register, R.id.tv_reg_getCode);
        waitForToast("请输入正确的手机号码");
        type(register, R.id.et_reg_telePhone, "13900000002");
        click(register, R.id.tv_reg_getCode);
        waitForToast("此手机号已注册");
        assertNull(SMSSDK.sentCode("13900000002"));
        assertEquals(1, received("/app/user/checkAccountExists/13900000002").size());

        String code = requestCode(register, "13900000003");
        // Mismatched passwords and then an empty code are both refused in the app, so no register
        // request is sent.
        fill(register, code, "newpass1", "newpass2");
        click(register, R.id.tv_reg_confirm);
        waitForToast("两次密码输入不一致");
        fill(register, "", "newpass1", "newpass1");
        click(register, R.id.tv_reg_confirm);
        waitForToast("请输入手机验证码");
        assertEquals(0, received("/app/user/register").size());

        // Chooses whichever of "0000" and "1111" differs from the sent code, so the code typed is
        // wrong whatever was sent.
        fill(register, code.equals("0000") ? "1111" : "0000", "newpass1", "newpass1");
        click(register, R.id.tv_reg_confirm);
        waitForToast("验证码错误");
        // A wrong code creates no user on the server, and the screen stays.
        assertNull(server.store().userByAccount("13900000003"));
        assertTrue(register.isVisible());
    }

    @Test
    public void resetThePasswordThenLogInWithIt() {
        JsonObject user = seedUser("13900000004", "13900000004", "oldpass1", "Rider");
        click(startAtLogin(), R.id.tv_login_resetPassword);
        RegisterFragment reset = waitFor(RegisterFragment.class);
        // Opened from the reset link, the same screen shows the reset title.
        assertEquals(string(R.string.reset_password), text(reset, R.id.tv_reg_title));
        String code = requestCode(reset, "13900000004");
        fill(reset, code, "newpass4", "newpass4");
        click(reset, R.id.tv_reg_confirm);
        waitForToast("密码重置成功");
        LoginFragment login = waitFor(LoginFragment.class);
        // The reset wrote the new password into the server's record; logging in with it then
        // reaches Home.
        assertEquals("newpass4", user.get("password").getAsString());

        typeLogin(login, "13900000004", "newpass4");
        waitFor(com.melravex.bicycle.view.home.HomeFragment.class);
    }

    @Test
    public void resetNeedsARegisteredPhone() {
        click(startAtLogin(), R.id.tv_login_resetPassword);
        RegisterFragment reset = waitFor(RegisterFragment.class);
        type(reset, R.id.et_reg_telePhone, "13900000005");
        click(reset, R.id.tv_reg_getCode);
        // An unregistered number cannot be reset, and no code is sent to it.
        waitForToast("此手机号还未注册，无法重置密码");
        assertNull(SMSSDK.sentCode("13900000005"));
    }

    /** Types the phone, asks for a code and returns the code the SMS service sent. */
    private String requestCode(RegisterFragment screen, String phone) {
        type(screen, R.id.et_reg_telePhone, phone);
        click(screen, R.id.tv_reg_getCode);
        // Polls for up to 10 s of wall time, running the app 100 ms per turn, and fails the test
        // if no code arrives.
        long end = System.currentTimeMillis() + 10000;
        while (SMSSDK.sentCode(phone) == null) {
            assertTrue("no SMS code was sent", System.currentTimeMillis() < end);
            idle(100);
        }
        return SMSSDK.sentCode(phone);
    }

    private void fill(RegisterFragment screen, String code, String password, String confirm) {
        type(screen, R.id.et_reg_verificationCode, code);
        type(screen, R.id.et_reg_password, password);
        type(screen, R.id.et_reg_confirmPwd, confirm);
    }

    private String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
