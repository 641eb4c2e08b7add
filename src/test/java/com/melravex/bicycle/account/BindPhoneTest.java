/*
 * Drives phone binding on PhoneVerifyFragment, which a login of an account without a telephone
 * leads to. Codes come from the SMS SDK's sentCode, and the server's stored account object shows
 * whether the phone was bound. requestCode advances the app's clock past the resend countdown
 * after each request.
 */
package com.melravex.bicycle.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.melravex.bicycle.R;
import com.melravex.bicycle.view.home.HomeFragment;
import com.melravex.bicycle.view.register.PhoneVerifyFragment;

import org.junit.Test;

import cn.smssdk.SMSSDK;

/** An account without a telephone binds one after login. */
public class BindPhoneTest extends AccountTestBase {

    @Test
    public void bindAPhoneAfterLogin() {
        // A null telephone leaves the account without that field, which routes login to the phone
        // screen.
        JsonObject user = seedUser("rider@example.com", null, "secret1", "Mail");
        typeLogin(startAtLogin(), "rider@example.com", "secret1");
        PhoneVerifyFragment verify = waitFor(PhoneVerifyFragment.class);
        String code = requestCode(verify, "13700000001");
        type(verify, R.id.et_verCode_verCode, code);
        click(verify, R.id.tv_verCode_confirm);
        waitFor(HomeFragment.class);
        waitForToast("手机验证成功");
        assertEquals("13700000001", user.get("telephone").getAsString());
        // Exactly one bind request reached the server.
        assertEquals(1, received("/app/user/bindPhone").size());
    }

    @Test
    public void bindingChecksTheCodeAndThePhoneAndCanBeSkipped() {
        JsonObject user = seedUser("rider@example.com", null, "secret1", "Mail");
        // This account owns 13700000002, so binding that number to the first account is refused.
        seedUser("13700000002", "13700000002", "secret2", "Owner");
        typeLogin(startAtLogin(), "rider@example.com", "secret1");
        PhoneVerifyFragment verify = waitFor(PhoneVerifyFragment.class);

        // A phone without a code is rejected before any code is asked for.
        type(verify, R.id.et_verCode_telePhone, "13700000003");
        click(verify, R.id.tv_verCode_confirm);
        waitForToast("请输入验证码");
        String code = requestCode(verify, "13700000003");
        // Picks whichever of "0000" and "1111" differs from the real code, so the code typed is
        // surely wrong.
        type(verify, R.id.et_verCode_verCode, code.equals("0000") ? "1111" : "0000");
        click(verify, R.id.tv_verCode_confirm);
        waitForToast("验证码错误");

        String taken = requestCode(verify, "13700000002");
        type(verify, R.id.et_verCode_verCode, taken);
        click(verify, R.id.tv_verCode_confirm);
        waitForToast("此手机号已注册");
        // After the refusal the account still has no telephone and the screen stays.
        assertFalse(user.has("telephone"));
        assertTrue(verify.isVisible());

        // The skip button reaches home without binding.
        click(verify, R.id.tv_verCode_next);
        waitFor(HomeFragment.class);
        assertFalse(user.has("telephone"));
    }

    /** Types the phone, asks for a code and returns the code the SMS service sent. */
    private String requestCode(PhoneVerifyFragment screen, String phone) {
        type(screen, R.id.et_verCode_telePhone, phone);
        click(screen, R.id.tv_verCode_getCode);
        // The button switches to the 60 s countdown text at once.
        assertEquals("60\"倒计时", text(screen, R.id.tv_verCode_getCode));
        String code = SMSSDK.sentCode(phone);
        assertTrue(code != null);
        // The next code can be asked for once the count has run out.
        idle(61 * 1000);
        return code;
    }
}
