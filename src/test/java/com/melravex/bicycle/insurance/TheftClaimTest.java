/*
 * Drives the app through a bicycle theft claim and checks both the screens and what a fake server
 * received or stored. Each test seeds a rider, bikes, bike locations, policies and claims through
 * InsuranceTestBase, then taps through the fragments and waits on their text. The tests play the
 * insurer and repair shops by changing fields on seeded claim and payment objects, or by handing
 * the app a custom push message. Assertions then read those same objects, the request bodies
 * logged under a server path, the last toast or the showing dialog's text.
 */
package com.melravex.bicycle.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melravex.bicycle.R;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.view.claim.AlarmReceiptUploadFragment;
import com.melravex.bicycle.view.claim.CancelClaimFragment;
import com.melravex.bicycle.view.claim.ClaimPayFragment;
import com.melravex.bicycle.view.claim.ClaimStatusFragment;
import com.melravex.bicycle.view.claim.ClaimValueFragment;
import com.melravex.bicycle.view.claim.ObtainEvidenceFragment;
import com.melravex.bicycle.view.claim.PhotoEvidenceFragment;
import com.melravex.bicycle.view.custom.dialog.LoadingDialog;
import com.melravex.bicycle.view.home.HomeFragment;
import com.melravex.bicycle.view.insurance2.StolenVehicleFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;

import cn.jpush.android.api.JPushInterface;


/**
 * Filing a theft claim: from Home to the insured bike's claim page, the loss report, the police
 * receipt and the photo taken near the bike.
 */
public class TheftClaimTest extends InsuranceTestBase {

    /** Home's "车辆被盗" with the rider's one insured bike opens its claim page. */
    private StolenVehicleFragment openClaimPage() {
        HomeFragment home = launchAndLogIn();
        await("the bound device", () -> activity.getDeviceId() > 0);
        click(home.getView(), R.id.tv_home_stolenVehicle);
        StolenVehicleFragment page = waitFor(StolenVehicleFragment.class);
        // Returns only once the policy number text has loaded, so callers can read or tap the page
        // straight away.
        await("the policy", () -> text(page.getView(), R.id.tv_stolenVehicle_policyId).startsWith("保单号"));
        return page;
    }

    /** The numbers a wheel of the showing picker dialog holds, first wheel first. */
    private NumberPicker wheel(int index) {
        // Each call walks the dialog's view tree again, so the wheels returned always belong to
        // the dialog showing at that moment; it returns null when the dialog has fewer wheels than
        // the index asks for.
        Dialog dialog = dialog();
        assertNotNull(dialog);
        NumberPicker[] found = new NumberPicker[5];
        collectWheels(dialog.getWindow().getDecorView(), found, new int[1]);
        return found[index];
    }

    /**
     * Depth-first walk that appends every NumberPicker in tree order; with more than five pickers
     * the fixed array overflows and the call throws.
     */
    private static void collectWheels(View v, NumberPicker[] found, int[] count) {
        if (v instanceof NumberPicker) {
            // The count lives in a one-slot array so all recursive calls share one running index.
            found[count[0]++] = (NumberPicker) v;
            // Stops at a picker, because a NumberPicker is itself a ViewGroup and its own inner
            // children must not be searched.
            return;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectWheels(((ViewGroup) v).getChildAt(i), found, count);
            }
        }
    }

    @Test
    public void reportTheTheftThenUploadTheReceiptAndThePhotoNearTheBike() throws Exception {
        placeRider(LAT, LNG);
        int bike = seedDevice(IMEI, "我的车", "捷安特");
        // A rise of 0.001 degree in latitude is about 111 m, the distance the photo page later
        // shows.
        seedLoc(bike, LAT + 0.001, LNG, 60000);
        int policy = seedBoughtPolicy(bike, 3000, 150);

        StolenVehicleFragment page = openClaimPage();
        View v = page.getView();
        assertEquals("保单号：" + policies().get(policy).get("policyNO").getAsString(),
                text(v, R.id.tv_stolenVehicle_policyId));

        // The clause first, then the report, confirmed.
        click(v, R.id.iv_stolenVehicle_stolen);
        // Reporting is refused until the claim clause is ticked.
        assertEquals("请勾选《理赔条款》", lastToast());
        click(v, R.id.iv_ins_claimClause);
        click(v, R.id.iv_stolenVehicle_stolen);
        assertTrue(dialogText(), dialogText().contains("确认车辆被盗并报失吗？"));
        clickInDialog("确定");
        await("the report's answer", () -> dialog() != null && dialogText().contains("报失成功"));
        // The report request body must carry the policy, the bike and the rider's latitude.
        JsonObject report = JsonParser.parseString(receivedUnder("/app/claim/lost/report").get(0).body).getAsJsonObject();
        assertEquals(policy, report.get("plcId").getAsInt());
        assertEquals(bike, report.get("devId").getAsInt());
        assertEquals(LAT, report.get("lat").getAsDouble(), 1e-9);
        JsonObject claim = claims().all().get(0);
        // After the report the claim sits at status -1, the state the later tests seed as not yet
        // applied.
        assertEquals(-1, claim.get("status").getAsInt());

        // Not calling 110 goes on to the evidence.
        clickInDialog("报失");
        ObtainEvidenceFragment evidence = waitFor(ObtainEvidenceFragment.class);
        assertTrue(text(evidence.getView(), R.id.tv_obtainEvidence_receiptMsg).startsWith("状态：未上传"));

        // The police receipt: a photo and the time of the report to the police.
        click(evidence.getView(), R.id.tv_obtainEvidence_alarmReceipt);
        AlarmReceiptUploadFragment receipt = waitFor(AlarmReceiptUploadFragment.class);
        click(receipt.getView(), R.id.iv_uploadAlarmReceipt_uploadPhoto);
        takePhoto();
        click(receipt.getView(), R.id.tv_uploadAlarmReceipt_time);
        // Moves the fourth wheel back one step, wrapping 0 to 23; for example, 0 becomes 23 and 15
        // becomes 14. The code treats this wheel as running from 0 to 23.
        wheel(3).setValue(wheel(3).getValue() == 0 ? 23 : wheel(3).getValue() - 1);
        // Only a wrap lands on 23, since the previous value would otherwise have had to be 24; the
        // first wheel then also steps back one, so the chosen time stays before now.
        if (wheel(3).getValue() == 23) {
            wheel(0).setValue(wheel(0).getValue() - 1);
        }
        clickInDialog("确定");
        click(receipt.getView(), R.id.tv_uploadAlarmReceipt_submit);
        await("the receipt's answer", () -> "提交成功，请等待审核".equals(lastToast()));
        assertEquals(1, claim.get("alarmReceiptUploaded").getAsInt());
        // The receipt image name saved on the claim must point to a file the fake store holds.
        assertTrue(store.file(claim.get("alarmRecieptImg").getAsString()) != null);
        // The picked time was moved back, so it must lie before the current clock.
        assertTrue(claim.get("alarmTime").getAsLong() < System.currentTimeMillis());

        evidence = waitFor(ObtainEvidenceFragment.class);
        // Copied into a variable that is never reassigned so the lambda below can use it.
        ObtainEvidenceFragment shown = evidence;
        await("the receipt's state", () ->
                text(shown.getView(), R.id.tv_obtainEvidence_receiptMsg).startsWith("状态：待审核"));

        // The photo where the bike is: 111 m away, so the camera may be used.
        click(evidence.getView(), R.id.tv_obtainEvidence_photograph);
        PhotoEvidenceFragment photo = waitFor(PhotoEvidenceFragment.class);
        await("the distance to the bike", () -> text(photo.getView(), R.id.tv_photoEvidence_dis).startsWith("您距离车辆"));
        assertEquals("您距离车辆：111米", text(photo.getView(), R.id.tv_photoEvidence_dis));
        click(photo.getView(), R.id.tv_photoEvidence_shot);
        takePhoto();
        click(photo.getView(), R.id.tv_photoEvidence_submit);
        await("the photo's answer", () -> "取证上传成功".equals(lastToast()));
        assertEquals(1, claim.get("lostLocationUploaded").getAsInt());
        assertEquals(LAT, claim.get("lostLocationLat").getAsDouble(), 1e-9);

        ObtainEvidenceFragment back = waitFor(ObtainEvidenceFragment.class);
        await("the photo's state", () ->
                text(back.getView(), R.id.tv_obtainEvidence_photographMsg).startsWith("状态：已上传1张图片"));
    }

    /** A loss reported days ago with both pieces of evidence in; status as given. */
    private JsonObject seedClaim(int policy, int bike, int status, long reportedAgo) {
        // Inserts a claim whose reports and evidence are already filed, with both images put into
        // the fake store; later steps read and change fields on the returned object to play the
        // insurer.
        JsonObject c = new JsonObject();
        c.addProperty("plcId", policy);
        c.addProperty("devId", bike);
        c.addProperty("userId", userId);
        c.addProperty("reportLostTime", System.currentTimeMillis() - reportedAgo);
        c.addProperty("reportLat", LAT);
        c.addProperty("reportLng", LNG);
        c.addProperty("status", status);
        c.addProperty("statusTime", System.currentTimeMillis() - 3600000L);
        // A claim is only enabled once it has left status -1.
        c.addProperty("claimEnable", status == -1 ? 0 : 1);
        c.addProperty("alarmReceiptUploaded", 1);
        c.addProperty("alarmRecieptImg", store.putFile(new byte[]{1}, "image/jpeg", ".jpg"));
        // The police report time is set one hour after the loss report.
        c.addProperty("alarmTime", System.currentTimeMillis() - reportedAgo + 3600000L);
        c.addProperty("lostLocationUploaded", 1);
        c.addProperty("lostLocationImg", store.putFile(new byte[]{2}, "image/jpeg", ".jpg"));
        c.addProperty("lostLocationLat", LAT);
        c.addProperty("lostLocationLng", LNG);
        claims().insert(c);
        return c;
    }

    /** The push service hands the app a custom message, as JPush does. */
    private void push(String customContent) {
        Bundle extras = new Bundle();
        // A fresh message id is used for each call.
        extras.putString(JPushInterface.EXTRA_MSG_ID, "m" + System.nanoTime());
        // The given JSON is wrapped as the value of custom_content, so callers pass an object such
        // as {"type":6}.
        extras.putString(JPushInterface.EXTRA_MESSAGE, "{\"custom_content\":" + customContent + "}");
        JPushInterface.deliver(activity, JPushInterface.ACTION_MESSAGE_RECEIVED, extras);
        // Runs the main looper so the app handles the message before the test continues.
        idle(0);
    }

    @Test
    public void applyThenTheAssessedSumIsPaidToTheShopTheRiderApproves() {
        placeRider(LAT, LNG);
        int bike = seedDevice(IMEI, "我的车", "捷安特");
        int policy = seedBoughtPolicy(bike, 3000, 150);
        // The claim was reported 31 days ago and is still at status -1, so the status page offers
        // to apply.
        JsonObject claim = seedClaim(policy, bike, -1, 31 * 86400000L);

        StolenVehicleFragment page = openClaimPage();
        click(page.getView(), R.id.iv_stolenVehicle_claims);
        ClaimStatusFragment status = waitFor(ClaimStatusFragment.class);
        awaitText(status.getView(), R.id.tv_claimStatus_state, "待申请理赔");
        assertEquals("距离车辆：0米", text(status.getView(), R.id.tv_claimStatus_distance));

        click(status.getView(), R.id.tv_claimStatus_settlementClaim);
        ClaimValueFragment value = waitFor(ClaimValueFragment.class);
        assertEquals("确定成功，进入审核", lastToast());
        // Applying moves the claim from -1 to 0, under review.
        assertEquals(0, claim.get("status").getAsInt());

        // The insurer agrees: 3000 less 30 % depreciation and 20 % excess; the screen polls.
        claim.addProperty("rateOfDepreciation", 0.3);
        claim.addProperty("rateOfExcess", 0.2);
        claim.addProperty("status", 3);
        // Advances the clock five seconds so the value screen's polling fetches the insurer's
        // answer.
        idle(5000);
        View v = value.getView();
        awaitText(v, R.id.tv_autidValue_ValueOfPurchase, "购保时车辆估值:3000");
        assertEquals("丢车时车辆折旧:30%", text(v, R.id.tv_autidValue_cehicleDepreciationLoss));
        assertEquals("20%", text(v, R.id.tv_autidValue_rateOfExcess));
        // 3000 × (1 − 0.3) × (1 − 0.2) = 3000 × 0.7 × 0.8 = 1680, the sum both views must show.
        assertTrue(text(v, R.id.tv_autidValue_computationalTips).endsWith("=1680元"));
        assertEquals("1680.0", text(v, R.id.tv_autidValue_dayNum));
        await("the claim's QR code", () ->
                ((ImageView) v.findViewById(R.id.iv_autidValue_valueQRCode)).getDrawable() != null);

        // A shop scans the code and asks for the sum; the push brings its request.
        JsonObject pay = new JsonObject();
        pay.addProperty("clmId", claim.get("claimId").getAsInt());
        pay.addProperty("outletId", 3);
        pay.addProperty("outletName", "王府井车行");
        pay.addProperty("money", 1680);
        pay.addProperty("reqTime", System.currentTimeMillis());
        pay.addProperty("status", 0);
        store.table("claimpay", "payId").insert(pay);
        // Counts the queries made so far, so that only a new query after the push satisfies the
        // wait below.
        int asked = receivedUnder("/app/claim/pay/req/query").size();
        push("{\"type\":6}");
        // A push of type 6 must make the app query the pending payment request at once.
        awaitNow("the request asked for at once", () -> receivedUnder("/app/claim/pay/req/query").size() > asked);
        ClaimPayFragment ask = waitFor(ClaimPayFragment.class);
        assertTrue(text(ask.getView(), R.id.tv_claimPay_detail).startsWith("王府井车行\"向你发起确认，请确保已同意1680元"));

        click(ask.getView(), R.id.tv_claimPay_confrim);
        ClaimValueFragment paid = waitFor(ClaimValueFragment.class);
        awaitText(paid.getView(), R.id.tv_autidValue_storeId, "王府井车行");
        assertEquals("1680", text(paid.getView(), R.id.tv_autidValue_agreeMoney));
        // The rider's approval moves the claim to status 4 and the payment request from 0 to 1.
        assertEquals(4, claim.get("status").getAsInt());
        assertEquals(1, pay.get("status").getAsInt());
    }

    /** An approve that fails while the phone is offline can be tapped again once it is back, and then goes through. */
    @Test
    public void anApproveThatFailedOfflineIsSentAgain() throws Exception {
        placeRider(LAT, LNG);
        int bike = seedDevice(IMEI, "我的车", "捷安特");
        // Seeded straight at status 3 with the rates already set, so the status page opens the
        // agreed claim.
        JsonObject claim = seedClaim(seedBoughtPolicy(bike, 3000, 150), bike, 3, 31 * 86400000L);
        claim.addProperty("rateOfDepreciation", 0.3);
        claim.addProperty("rateOfExcess", 0.2);
        JsonObject pay = new JsonObject();
        pay.addProperty("clmId", claim.get("claimId").getAsInt());
        pay.addProperty("outletName", "王府井车行");
        pay.addProperty("money", 1680);
        pay.addProperty("reqTime", System.currentTimeMillis());
        pay.addProperty("status", 0);
        store.table("claimpay", "payId").insert(pay);

        click(openClaimPage().getView(), R.id.iv_stolenVehicle_claims);
        ClaimStatusFragment status = waitFor(ClaimStatusFragment.class);
        awaitText(status.getView(), R.id.tv_claimStatus_state, "同意理赔");
        click(status.getView(), R.id.tv_claimStatus_state);
        waitFor(ClaimValueFragment.class);
        // Without a push, five seconds of polling on the value screen finds the pending request
        // and opens the payment page.
        idle(5000);
        ClaimPayFragment ask = waitFor(ClaimPayFragment.class);

        // Stops the fake server so the first approval fails.
        server.stop();
        click(ask.getView(), R.id.tv_claimPay_confrim);
        // The failure counts as finished once no loading dialog is left showing.
        await("the failed approve", () -> !(ShadowDialog.getLatestDialog() instanceof LoadingDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        // Restarts on the port taken from the app's server URL, so the app reaches the fake server
        // again without any change.
        server.start(URI.create(AppConstants.SERVER_URL).getPort());
        click(ask.getView(), R.id.tv_claimPay_confrim);
        // Exactly one approval is logged, because the first try never reached the stopped server.
        await("the approve sent again", () -> receivedUnder("/app/claim/pay/approve/").size() == 1);
        ClaimValueFragment paid = waitFor(ClaimValueFragment.class);
        awaitText(paid.getView(), R.id.tv_autidValue_storeId, "王府井车行");
        assertEquals(4, claim.get("status").getAsInt());
        assertEquals(1, pay.get("status").getAsInt());
    }

    @Test
    public void rejectedEvidenceIsPushedToTheRiderWhoCancelsTheClaim() {
        placeRider(LAT, LNG);
        seedBoughtPolicy(seedDevice(IMEI, "我的车", "捷安特"), 3000, 150);
        int old = seedDevice("862950030009999", "旧车", "美利达");
        int policy = seedBoughtPolicy(old, 2000, 100);
        JsonObject claim = seedClaim(policy, old, 0, 31 * 86400000L);

        // Two insured bikes: Home asks which one was stolen.
        HomeFragment home = launchAndLogIn();
        await("the bound devices", () -> activity.getDeviceId() > 0);
        click(home.getView(), R.id.tv_home_stolenVehicle);
        await("the chooser", () -> dialog() != null && dialogText().contains("选择需要理赔的设备"));
        ListView choices = (ListView) dialog().findViewById(R.id.cv_select_list);
        // Row 1 is the second bike seeded, the old one that has the claim.
        clickRow(choices, 1);
        StolenVehicleFragment page = waitFor(StolenVehicleFragment.class);
        await("the old bike's policy", () -> text(page.getView(), R.id.tv_stolenVehicle_policyId)
                .equals("保单号：" + policies().get(policy).get("policyNO").getAsString()));

        // The reviewer rejects the evidence; the push tells the rider and the page refreshes.
        claim.addProperty("status", 1);
        claim.addProperty("message", "回执照片模糊");
        // Counts policy fetches for the old bike so the refresh caused by the push can be seen.
        int asked = receivedUnder("/app/claim/dev/plc/" + old).size();
        push("{\"type\":5,\"message\":\"回执照片模糊\"}");
        awaitNow("the rejection", () -> dialog() != null && dialogText().contains("理赔证据被驳回，原因：回执照片模糊"));
        awaitNow("the refreshed policy", () -> receivedUnder("/app/claim/dev/plc/" + old).size() > asked);
        clickInDialog("知道了");
        click(page.getView(), R.id.iv_stolenVehicle_claims);
        ClaimStatusFragment status = waitFor(ClaimStatusFragment.class);
        awaitText(status.getView(), R.id.tv_claimStatus_state, "已驳回");
        assertEquals("回执照片模糊", text(status.getView(), R.id.tv_claimStatus_msg));
        assertEquals("申请理赔", text(status.getView(), R.id.tv_claimStatus_settlementClaim));

        // Cancelled from the evidence page, with a reason.
        click(status.getView(), R.id.iv_claimStatus_back);
        StolenVehicleFragment again = waitFor(StolenVehicleFragment.class);
        click(again.getView(), R.id.iv_stolenVehicle_obtainEvidence);
        ObtainEvidenceFragment evidence = waitFor(ObtainEvidenceFragment.class);
        click(evidence.getView(), R.id.tv_obtainEvidence_cancelClaim);
        CancelClaimFragment cancel = waitFor(CancelClaimFragment.class);
        click(cancel.getView(), R.id.tv_cancelClaims_submit);
        // Submitting without a reason is refused with a toast and nothing is sent.
        assertEquals("您还没有输入 取消原因", lastToast());
        type(cancel.getView(), R.id.et_cancelClaims_input, "车已找回");
        click(cancel.getView(), R.id.tv_cancelClaims_submit);
        assertTrue(dialogText().contains("您的理赔结束"));
        clickInDialog("确定");
        await("the claim cancelled", () -> "该理赔已被取消".equals(lastToast()));
        // Cancelling sets the claim to status 5 and saves the typed reason.
        assertEquals(5, claim.get("status").getAsInt());
        assertEquals("车已找回", claim.get("cancelReason").getAsString());
        waitFor(HomeFragment.class);
    }

    @Test
    public void evidenceIsRefusedFarFromTheBikeAfterItMovedTooLateOrForAClaimPastEvidence() throws Exception {
        placeRider(LAT, LNG);
        int bike = seedDevice(IMEI, "我的车", "捷安特");
        // Moving 0.02 degree north puts the bike about 2223 m away, far beyond the 300 m limit the
        // dialog names.
        seedLoc(bike, LAT + 0.02, LNG, 120000);
        int policy = seedBoughtPolicy(bike, 3000, 150);
        // Reported an hour ago, and the location photo is cleared so that this evidence is still
        // open.
        JsonObject claim = seedClaim(policy, bike, -1, 3600000L);
        claim.addProperty("lostLocationUploaded", 0);
        claim.remove("lostLocationImg");

        StolenVehicleFragment page = openClaimPage();
        click(page.getView(), R.id.iv_stolenVehicle_obtainEvidence);
        ObtainEvidenceFragment evidence = waitFor(ObtainEvidenceFragment.class);
        click(evidence.getView(), R.id.tv_obtainEvidence_photograph);
        PhotoEvidenceFragment photo = waitFor(PhotoEvidenceFragment.class);
        View v = photo.getView();

        // 2 km from the bike: no photo.
        await("the distance to the bike", () -> text(v, R.id.tv_photoEvidence_dis).matches("您距离车辆：222[34]米"));
        // Rounding may give 2223 or 2224 m, so the wait above accepts either.
        click(v, R.id.tv_photoEvidence_shot);
        assertTrue(dialogText(), dialogText().contains("距离超过300米，无效，请追踪到更近位置"));
        clickInDialog("返回");

        // Caught up with the bike, which then moves on before the photo is sent.
        seedLoc(bike, LAT + 0.0005, LNG, 1000);
        // Fifteen seconds let the page refresh the bike's location; 0.0005 degree is about 55 or
        // 56 m, within the limit.
        idle(15000);
        await("the distance to the bike", () -> text(v, R.id.tv_photoEvidence_dis).matches("您距离车辆：5[56]米"));
        click(v, R.id.tv_photoEvidence_shot);
        takePhoto();
        // The bike moves about 1112 m after the photo is taken, so the submission is refused.
        seedLoc(bike, LAT + 0.01, LNG, 0);
        click(v, R.id.tv_photoEvidence_submit);
        await("the refusal", () -> dialog() != null && dialogText().contains("拍照位置超出范围，请到车辆丢失地点拍照"));
        clickInDialog("确定");

        // Back with the bike, but more than a day after the report.
        seedLoc(bike, LAT, LNG, -1000);
        // A report 25 hours old passes the one-day limit for evidence, even though the bike is
        // back beside the rider.
        claim.addProperty("reportLostTime", System.currentTimeMillis() - 25 * 3600000L);
        click(v, R.id.tv_photoEvidence_submit);
        await("the refusal", () -> dialog() != null && dialogText().contains("已超过取证时间"));
        clickInDialog("确定");

        // Meanwhile the claim was agreed, and then it is gone.
        claim.addProperty("reportLostTime", System.currentTimeMillis() - 3600000L);
        // The report time is back within the day, but an agreed claim at status 3 no longer takes
        // evidence.
        claim.addProperty("status", 3);
        click(v, R.id.tv_photoEvidence_submit);
        await("the refusal", () -> dialog() != null && dialogText().contains("理赔申请不符合条件"));
        clickInDialog("确定");
        // Removing the claim makes the next submission fail as a claim that does not exist.
        claims().remove(claim.get("claimId").getAsInt());
        click(v, R.id.tv_photoEvidence_submit);
        await("the refusal", () -> dialog() != null && dialogText().contains("理赔申请不存在"));
        // None of the refused submissions marked the location photo as uploaded.
        assertEquals(0, claim.get("lostLocationUploaded").getAsInt());
    }
}
