/*
 * Walks the device fee flows against the server from BikeTestBase: the owed-fee prompt after
 * login, charging from the balance, the recharge and pay pages paid through Alipay's PayTask, the
 * bill list and activating a device that is not yet activated. Prompts are read from the latest
 * Robolectric dialog's message view and confirmed through its confirm view. The PayTask answer is
 * set inside a test and put back to "6001" after each one. With that default answer the tests
 * expect cancel_pay. With "9000" they expect pay_success and a payment row in the server's consume
 * table.
 */
package com.melravex.bicycle.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.melravex.bicycle.R;
import com.melravex.bicycle.view.home.HomeFragment;
import com.melravex.bicycle.view.person.recharge.BillFragment;
import com.melravex.bicycle.view.person.recharge.DeviceRechargeFragment;
import com.melravex.bicycle.view.person.recharge.PayFragment;
import com.melravex.bicycle.view.person.recharge.RechargeFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Device fees: the owed-fee check, charging from the balance, the bill and paying. */
public class FeesTest extends BikeTestBase {

    @After
    public void unpaid() {
        // Runs after every test, so a "9000" set by one test can't turn the next one's first
        // payment into a success.
        PayTask.setAnswer("6001");
    }

    /**
     * Gives "" when no dialog or no message view exists yet, so the waits below can poll before
     * any prompt has appeared without throwing.
     */
    private String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = d == null ? null : (TextView) d.findViewById(R.id.cv_dialog_message);
        return message == null ? "" : message.getText().toString();
    }

    /** Waits for the prompt that says part of the text. */
    private boolean prompted(String part) {
        // The text is checked again after the wait, so a prompt that never came makes the caller's
        // assertTrue fail rather than hang.
        waitUntil(() -> dialogMessage().contains(part));
        return dialogMessage().contains(part);
    }

    private void confirmDialog() {
        // Only the latest dialog is clicked; the 500 ms idle lets the request or screen change
        // triggered by the confirm run before the next step.
        ShadowDialog.getLatestDialog().findViewById(R.id.cv_dialog_confirm).performClick();
        idle(500);
    }

    @Test
    public void anOwedFeeIsChargedOrPaidThroughAlipay() {
        int userId = seedUser();
        JsonObject dev = seedDevice(userId, "860000000000111", 4);
        // The server row's owed fee of 30 is what the prompt must quote as "30元流量费".
        dev.addProperty("oweFee", 30);
        loginToHome();
        // After login the app asks the server about owed fees for this device's id; the prompt is
        // only checked once that request is in.
        waitUntil(() -> receivedUnder("/app/user/").contains("/app/user/checkDeviceOweFee/" + dev.get("devId").getAsInt()));
        assertTrue(prompted("30元流量费"));

        // Paying from the balance: it holds nothing, so the recharge prompt follows.
        confirmDialog();
        // One charge request, and the seeded user's empty balance makes the server answer with the
        // insufficient-balance prompt.
        assertEquals(1, receivedUnder("/app/user/chargeForDevice").size());
        assertTrue(prompted("余额不足"));
        confirmDialog();
        // Confirming the second prompt leads to the recharge page rather than a payment.
        RechargeFragment recharge = waitFor(RechargeFragment.class);
        waitUntil(() -> !text(recharge.getView(), R.id.tv_j5Recharge_amount).isEmpty());
        // The recharge amount is the owed fee, 30, shown as "30元".
        assertEquals("30元", text(recharge.getView(), R.id.tv_j5Recharge_amount));

        // The pay service answers cancelled unless told otherwise.
        click(recharge.getView(), R.id.tv_j5Recharge_pay);
        waitUntil(() -> activity.getString(R.string.cancel_pay).equals(ShadowToast.getTextOfLatestToast()));
        // The page asks the server to prepare an Alipay payment for this device before calling
        // PayTask.
        assertTrue(receivedUnder("/app/alipay/").contains("/app/alipay/prePay/" + dev.get("devId").getAsInt()));
        assertEquals(activity.getString(R.string.cancel_pay), ShadowToast.getTextOfLatestToast());
        // A cancelled payment leaves the rider on the recharge page so they can try again.
        assertTrue(recharge.isVisible());

        PayTask.setAnswer("9000");
        click(recharge.getView(), R.id.tv_j5Recharge_pay);
        waitUntil(() -> activity.getString(R.string.pay_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(activity.getString(R.string.pay_success), ShadowToast.getTextOfLatestToast());
        // A successful payment returns to Home; the fee is then checked on the server's row, which
        // the notify step of the payment cleared.
        waitFor(HomeFragment.class);
        // Alipay told the server: the fee is cleared, with its bill row.
        assertEquals(0, dev.get("oweFee").getAsInt());
        // The detail text is the one the server writes into the consume row for this device's fee.
        assertEquals("设备车11流量费", paidBill(userId).get("detail").getAsString());
    }

    /** The user's bill row of a payment. */
    private JsonObject paidBill(int userId) {
        // Takes the first consume row of the user; in these tests none exists before the payment,
        // so it is the payment's row.
        return store().table("consume", "consumeId").first(c -> c.get("userId").getAsInt() == userId);
    }

    @Test
    public void billListsTheConsumesAndRechargesANotActivatedDevice() {
        int userId = seedUser();
        // The balance the bill page must show, as "12.5元".
        store().users.get(userId).addProperty("balance", 12.5);
        // A single consume row, so the bill list's adapter holds exactly one entry.
        JsonObject consume = new JsonObject();
        consume.addProperty("userId", userId);
        consume.addProperty("conType", 1);
        consume.addProperty("type", 1);
        consume.addProperty("detail", "设备流量费");
        consume.addProperty("fee", 10);
        consume.addProperty("createTime", System.currentTimeMillis());
        store().table("consume", "consumeId").insert(consume);
        JsonObject dev = seedDevice(userId, "860000000000112", 4);
        // A device that is not activated, with an offer price of 99 that the recharge page later
        // shows as "99元".
        dev.addProperty("activated", false);
        dev.addProperty("offerPrice", 99);
        loginToHome();
        // Home's device data answers 020013: the activation prompt comes up.
        assertTrue(prompted("预冲激活"));

        // The bill entry is found in the activity's whole view tree, not in one fragment's view.
        activity.findViewById(R.id.tv_my_bill).performClick();
        BillFragment bill = waitFor(BillFragment.class);
        // The balance and the list come in separately, so both are awaited before either is
        // asserted.
        waitUntil(() -> "12.5元".equals(text(bill.getView(), R.id.bill_value))
                && ((ListView) bill.getView().findViewById(R.id.bill_listview)).getAdapter() != null);
        assertEquals("12.5元", text(bill.getView(), R.id.bill_value));
        assertEquals(1, ((ListView) bill.getView().findViewById(R.id.bill_listview)).getAdapter().getCount());

        click(bill.getView(), R.id.bill_recharge);
        // For a device that is not activated, the bill's recharge button opens the device recharge
        // page, which asks for the offer price.
        DeviceRechargeFragment recharge = waitFor(DeviceRechargeFragment.class);
        waitUntil(() -> !text(recharge.getView(), R.id.tv_j5Recharge_amount).isEmpty());
        assertEquals("99元", text(recharge.getView(), R.id.tv_j5Recharge_amount));
        assertEquals(View.VISIBLE, recharge.getView().findViewById(R.id.tv_j5Recharge_pay).getVisibility());
    }

    @Test
    public void theActivationPromptOpensThePayPageAndPayingActivatesTheDevice() {
        int userId = seedUser();
        JsonObject dev = seedDevice(userId, "860000000000113", 4);
        dev.addProperty("activated", false);
        dev.addProperty("offerPrice", 99);
        loginToHome();
        // Lets the checks after login run; at least one owed-fee check must come before the
        // activation prompt is handled.
        idle(1500);
        int checks = receivedUnder("/app/user/checkDeviceOweFee").size();
        assertTrue(checks >= 1);
        assertTrue(prompted("预冲激活"));
        confirmDialog();
        PayFragment pay = waitFor(PayFragment.class);
        waitUntil(() -> pay.getView().findViewById(R.id.rl_btn).getVisibility() == View.VISIBLE);
        // The pay page asks for the offer once, and shows its pay button only after that answer.
        assertEquals(1, receivedUnder("/app/dev/queryOfferInfo").size());
        assertEquals(View.VISIBLE, pay.getView().findViewById(R.id.rl_btn).getVisibility());
        click(pay.getView(), R.id.tv_pay_confirm);
        waitUntil(() -> activity.getString(R.string.cancel_pay).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(activity.getString(R.string.cancel_pay), ShadowToast.getTextOfLatestToast());
        // With the default cancelling answer the server's device row stays not activated.
        assertFalse(dev.get("activated").getAsBoolean());

        // Paid through Alipay: the server activates the device, with the pre-charge's bill row.
        PayTask.setAnswer("9000");
        click(pay.getView(), R.id.tv_pay_confirm);
        waitUntil(() -> activity.getString(R.string.pay_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dev.get("activated").getAsBoolean());
        // The pre-charge's consume row holds the offer price, 99.
        assertEquals(99, paidBill(userId).get("fee").getAsInt());
    }
}
