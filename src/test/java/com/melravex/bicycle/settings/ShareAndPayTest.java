/*
 * Covers sharing a page's picture and WeChat payment through the app's own entry points.
 * openSharePopup launches to the login screen, opens SharedPicturePage and taps its share button.
 * The tests then tap a target in the popup and read what the WeChat and QQ APIs recorded. WeChat's
 * reply is replayed by taking the next started activity's intent and building the named entry
 * activity with it. The broadcasts that activity sent are then filtered by action. WXAPIFactory's
 * answer and the recorded requests and shares are static, so they are reset before and after every
 * test.
 */
package com.melravex.bicycle.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.PopupWindow;

import com.melravex.bicycle.R;
import com.melravex.bicycle.util.PrefUtil;
import com.melravex.bicycle.view.register.LoginFragment;
import com.melravex.bicycle.wxapi.WXEntryActivity;
import com.melravex.bicycle.wxapi.WXPayEntryActivity;
import com.melravex.bicycle.wxapi.WxPayHelper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Sharing a detail page's picture to WeChat and QQ, and WeChat's answers to shares and payments
 * coming back through the wxapi activities as the app's broadcasts.
 */
public class ShareAndPayTest extends SettingsTestBase {

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Other tests in this JVM may leave requests and shares in the stand-ins too. */
    @Before
    @After
    public void resetStandIns() {
        // The baseline answer: with false a share tells the user to install WeChat, and -2 is the
        // errCode the next reply carries, a cancel in the pay test.
        WXAPIFactory.setAnswer(false, -2);
        WXAPIFactory.sentRequests().clear();
        Tencent.shares().clear();
    }

    /** Opens a sharing page and taps its share button: the share popup comes up. */
    private PopupWindow openSharePopup() {
        // With app_guide1 set, launch is expected to land on LoginFragment.
        PrefUtil.putBoolean(app(), "app_guide1", true);
        launch();
        waitFor(LoginFragment.class);
        activity.openFragment(SharedPicturePage.class.getName(), null, true, 0, 0);
        SharedPicturePage page = waitFor(SharedPicturePage.class);
        // The popup is recognised as a new latest popup window, so the one from before the tap is
        // kept for comparison.
        PopupWindow before = shadowOf(app()).getLatestPopupWindow();
        page.getView().findViewById(R.id.iv_map_share).performClick();
        waitUntil("the share popup", () -> shadowOf(app()).getLatestPopupWindow() != before
                && shadowOf(app()).getLatestPopupWindow().isShowing());
        return shadowOf(app()).getLatestPopupWindow();
    }

    /** WeChat answers the way it does: by starting the entry activity it names. */
    private ActivityController<?> answerFromWeChat(Class<? extends android.app.Activity> entry) {
        // Takes and removes the next started activity, checks that it targets entry, and builds
        // that activity with the same intent through setup.
        Intent answer = shadowOf(app()).getNextStartedActivity();
        assertEquals(entry.getName(), answer.getComponent().getClassName());
        return Robolectric.buildActivity(entry, answer).setup();
    }

    private List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        // Keeps every broadcast the application sent with this action, oldest first.
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    @Test
    public void aPagesPictureIsSharedToWeChatFriendsAndTheAnswerIsBroadcast() {
        WXAPIFactory.setAnswer(true, 0);
        PopupWindow popup = openSharePopup();
        popup.getContentView().findViewById(R.id.tv_wechat_friend).performClick();
        // Lets the tap's work run before checking that the popup closed and that one request was
        // sent.
        idle(200);
        assertFalse(popup.isShowing());
        BaseReq sent = WXAPIFactory.sentRequests().get(0);
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent;
        // A friend chat share whose image path must be a non-empty file, the captured page.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        String image = ((WXImageObject) req.message.mediaObject).imagePath;
        assertTrue(new File(image).length() > 0);

        ActivityController<?> entry = answerFromWeChat(WXEntryActivity.class);
        // After handling the reply the entry activity finishes itself and has broadcast
        // ACTION_SHARED once, with result 0, the errCode set above.
        assertTrue(entry.get().isFinishing());
        List<Intent> results = broadcasts(WXEntryActivity.ACTION_SHARED);
        assertEquals(1, results.size());
        assertEquals(0, results.get(0).getIntExtra(WXEntryActivity.EXTRA_SHARED_RESULT, -1));
    }

    @Test
    public void withoutWeChatTheUserIsToldAndQQGetsThePicture() {
        PopupWindow popup = openSharePopup();
        popup.getContentView().findViewById(R.id.tv_wechat_moments).performClick();
        idle(200);
        // Under the baseline answer the moments share is refused with a toast, the popup stays
        // open and nothing is sent.
        assertEquals("请先安装微信", latestToast());
        assertTrue(popup.isShowing());
        assertTrue(WXAPIFactory.sentRequests().isEmpty());

        popup.getContentView().findViewById(R.id.tv_qq_friend).performClick();
        idle(200);
        assertFalse(popup.isShowing());
        Bundle qq = Tencent.shares().get(0);
        // The QQ friend share carries req_type 5 and a non-empty local image file.
        assertEquals(5, qq.getInt("req_type"));
        assertTrue(new File(qq.getString("imageLocalUrl")).length() > 0);

        // The popup closed after the QQ share, so it is opened again from the same page.
        popup = openShareAgain();
        popup.getContentView().findViewById(R.id.tv_qq_zone).performClick();
        idle(200);
        Bundle qzone = Tencent.shares().get(1);
        // The Qzone share uses a different req_type, the app's name as title, and the captured
        // picture as the first imageUrl.
        assertEquals(1, qzone.getInt("req_type"));
        assertEquals(app().getString(R.string.app_name), qzone.getString("title"));
        assertEquals("http://www.sample-host.example/", qzone.getString("targetUrl"));
        assertTrue(new File(qzone.getStringArrayList("imageUrl").get(0)).length() > 0);
    }

    private PopupWindow openShareAgain() {
        // Same as the end of openSharePopup, without launching again; the page from that launch is
        // still there.
        SharedPicturePage page = waitFor(SharedPicturePage.class);
        PopupWindow before = shadowOf(app()).getLatestPopupWindow();
        page.getView().findViewById(R.id.iv_map_share).performClick();
        waitUntil("the share popup", () -> shadowOf(app()).getLatestPopupWindow() != before
                && shadowOf(app()).getLatestPopupWindow().isShowing());
        return shadowOf(app()).getLatestPopupWindow();
    }

    @Test
    public void weChatsPaymentAnswersAreBroadcastToThePayScreens() {
        PrefUtil.putBoolean(app(), "app_guide1", true);
        launch();
        waitFor(LoginFragment.class);
        // As the pay screens do with the server's prepay order; the user cancels in WeChat.
        WxPayHelper.pay(WXAPIFactory.createWXAPI(activity, null), "nonce1", "prepay1");
        PayReq pay = (PayReq) WXAPIFactory.sentRequests().get(0);
        assertEquals("prepay1", pay.prepayId);
        assertEquals("nonce1", pay.nonceStr);
        assertEquals("Sign=WXPay", pay.packageValue);
        // The sign is checked only for its length, 32 characters.
        assertEquals(32, pay.sign.length());
        ActivityController<?> entry = answerFromWeChat(WXPayEntryActivity.class);
        assertTrue(entry.get().isFinishing());
        // The baseline errCode -2 reaches the pay result broadcast.
        assertEquals(-2, broadcasts("com.bicycle.action_wxpay_result").get(0).getIntExtra("errCode", 0));

        // A later answer reaches the open entry activity as a new intent: paid.
        WXAPIFactory.setAnswer(true, 0);
        WxPayHelper.pay(WXAPIFactory.createWXAPI(activity, null), "nonce2", "prepay2");
        // The second reply goes to the still open entry activity through newIntent rather than a
        // new instance, so the results then hold both broadcasts with the new errCode 0 last.
        entry.newIntent(shadowOf(app()).getNextStartedActivity());
        List<Intent> results = broadcasts("com.bicycle.action_wxpay_result");
        assertEquals(2, results.size());
        assertEquals(0, results.get(1).getIntExtra("errCode", -1));
    }
}
