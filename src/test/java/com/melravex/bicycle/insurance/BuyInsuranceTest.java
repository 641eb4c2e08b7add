/*
 * Drives buying anti-theft insurance against the store of the server run by InsuranceTestBase.
 * Purchases are entered from Home's claim page, from My policies, from Home's cover reminder, and
 * from My orders for bought policies. From there the tests go through the notice, the holder's
 * form with both ID card photos, the four bike photos, the polled valuation and paying by WeChat,
 * by Alipay or by an offer. seedStartedPolicy leaves a policy at a chosen review and valuation
 * state, so a test starts at the screen that state leads to. Photos always go through
 * PhotoPickerFragment and the base class's takePhoto. The tests then check the store's policy and
 * image rows, its files, the requests it received and the toasts shown.
 */
package com.melravex.bicycle.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.melravex.bicycle.R;
import com.melravex.bicycle.view.dialog.PhotoPickerFragment;
import com.melravex.bicycle.view.home.FindFragment;
import com.melravex.bicycle.view.home.HomeFragment;
import com.melravex.bicycle.view.home.MineFragment;
import com.melravex.bicycle.view.insurance2.PolicyListFragment;
import com.melravex.bicycle.view.insurance2.OrderListFragment;
import com.melravex.bicycle.view.insurance.detail.BikePicFragment;
import com.melravex.bicycle.view.image.ImageSkimFragment;
import com.melravex.bicycle.view.customView.refresh.PullToRefreshListView;
import com.melravex.bicycle.view.insurance2.InsuranceListFragment;
import com.melravex.bicycle.view.insurance2.StolenVehicleFragment;
import com.melravex.bicycle.view.insurance3.BikeTypeFragment;
import com.melravex.bicycle.view.insurance3.DeviceListFragment;
import com.melravex.bicycle.view.insurance3.IdCardUploadFragment;
import com.melravex.bicycle.view.insurance3.InsBasicDataFragment;
import com.melravex.bicycle.view.insurance3.InsuranceNoticeFragment;
import com.melravex.bicycle.view.insurance3.UploadPicFragment;
import com.melravex.bicycle.view.insurance3.PriceAssessmentFragment;
import com.melravex.bicycle.view.insurance3.PurchaseFragment;
import com.melravex.bicycle.view.person.recharge.BillFragment;
import com.melravex.bicycle.view.insurance.detail.PolicyFragment;
import com.melravex.bicycle.wxapi.WXPayEntryActivity;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import org.junit.Test;

import backend.Table;

import java.util.Calendar;

/**
 * Buying anti-theft insurance: the notice, the holder's data with the ID card photos, the bike
 * photos and their valuation, and paying.
 */
public class BuyInsuranceTest extends InsuranceTestBase {

    /** The photo picker, opened by the screen, takes a new photo with the camera. */
    private void pickPhotoWithCamera() throws Exception {
        // The picker starts the camera for a result; the wait ends when that intent is queued, and
        // takePhoto answers it with a photo.
        waitFor(PhotoPickerFragment.class);
        await("the camera", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        takePhoto();
    }

    private static org.robolectric.shadows.ShadowActivity shadowOf(android.app.Activity a) {
        // Gives this class the Robolectric shadow of the activity, whose queue of started
        // activities the picker and WeChat steps read.
        return org.robolectric.Shadows.shadowOf(a);
    }

    @Test
    public void fromTheClaimPageTheNoticeAndTheHoldersDataStartAPolicy() throws Exception {
        placeRider(LAT, LNG);
        int bike = seedDevice(IMEI, "我的车", "捷安特");

        // Home's theft claim page, for a rider with no insured bike, offers to buy.
        HomeFragment home = launchAndLogIn();
        // The claim page needs the bound device, which the activity only knows once the device
        // data has loaded after login.
        await("the bound device", () -> activity.getDeviceId() > 0);
        click(home.getView(), R.id.tv_home_stolenVehicle);
        StolenVehicleFragment claimPage = waitFor(StolenVehicleFragment.class);
        // With no policy for the bike, the claim page says no claim is possible and offers to buy.
        assertEquals("您的车辆尚未购买防盗险，无法申请理赔", text(claimPage.getView(), R.id.tv_stolenVehicle_prompt1));
        click(claimPage.getView(), R.id.tv_stolenVehicle_PurchaseInsurance);
        InsuranceListFragment entry = waitFor(InsuranceListFragment.class);
        click(entry.getView(), R.id.rl_insuranceList_repair);

        // The notice, then the clause ticked.
        InsuranceNoticeFragment notice = waitFor(InsuranceNoticeFragment.class);
        // The notice text arrives from the server after the screen opens, so it is awaited by its
        // opening words.
        await("the notice", () -> text(notice.getView(), R.id.iv_ins_prompt).startsWith("投保人须年满16周岁"));
        ListView items = (ListView) notice.getView().findViewById(R.id.lv_notice_purchasePrice);
        // Four price bands; the row checked pairs a valuation band of 2000-3000 with a premium of
        // 150.
        assertEquals(4, items.getAdapter().getCount());
        assertTrue(rows(items), rows(items).contains("车辆评估价值2000-3000元 保费150元"));
        click(notice.getView(), R.id.tv_ins_notice_confirm);
        // Confirming before the clause is ticked only shows a toast and keeps the notice open.
        assertTrue(lastToast(), lastToast().startsWith("请勾选"));
        click(notice.getView(), R.id.iv_ins_claimClause);
        click(notice.getView(), R.id.tv_ins_notice_confirm);

        // The holder's data: the phone and the bike come from the account.
        InsBasicDataFragment form = waitFor(InsBasicDataFragment.class);
        View f = form.getView();
        // The phone, the IMEI and the brand are filled in from the account and the bound device,
        // not typed.
        assertEquals(PHONE, text(f, R.id.et_ins_phoneNumber));
        assertEquals(IMEI, text(f, R.id.tv_ins_deviceId));
        assertEquals("捷安特", text(f, R.id.tv_ins_bikeBrand));
        type(f, R.id.et_ins_nickanme, "张三");
        type(f, R.id.et_ins_carded, "110101199001011234");
        type(f, R.id.et_ins_address, "北京市东城区东长安街1号院3号楼");
        type(f, R.id.et_ins_bikeModel, "ATX 770");
        type(f, R.id.et_ins_beamFrame, "WT20240001");
        type(f, R.id.et_ins_bikePrice, "3200");
        click(f, R.id.tv_ins_submitAudit);
        // Every typed field is valid here, so the only complaint left is the missing ID card
        // photos.
        assertEquals("请设置身份证照片", lastToast());

        // The ID card, both sides, photographed.
        click(f, R.id.iv_ins_cardedPositive);
        IdCardUploadFragment card = waitFor(IdCardUploadFragment.class);
        click(card.getView().findViewById(R.id.item_upView), R.id.license_main_photo);
        // Each photo tap first shows a tip dialog; only its confirm opens the picker.
        clickInDialog("确定");
        pickPhotoWithCamera();
        // The card screen is looked up again after the picker closes, so the click goes to the
        // instance that is now shown.
        IdCardUploadFragment cardAgain = waitFor(IdCardUploadFragment.class);
        click(cardAgain.getView().findViewById(R.id.item_downView), R.id.license_main_photo);
        clickInDialog("确定");
        pickPhotoWithCamera();
        click(waitFor(IdCardUploadFragment.class).getView(), R.id.tv_idcrad_confirm);

        // The bike's type from the list.
        InsBasicDataFragment formAgain = waitFor(InsBasicDataFragment.class);
        click(formAgain.getView(), R.id.tv_ins_bikeType);
        BikeTypeFragment types = waitFor(BikeTypeFragment.class);
        // Row 1 is taken, so both the shown text and the stored bicycleType must be index 1 of the
        // bikeType array.
        clickRow((ListView) types.getView().findViewById(R.id.lv_bikeType_types), 1);
        View g = waitFor(InsBasicDataFragment.class).getView();
        String[] bikeTypes = activity.getResources().getStringArray(R.array.bikeType);
        assertEquals(bikeTypes[1], text(g, R.id.tv_ins_bikeType));

        click(g, R.id.tv_ins_submitAudit);
        UploadPicFragment pics = waitFor(UploadPicFragment.class);
        // Submitting sends the holder's data and moves on to the bike photos.
        assertTrue(toastShown("上传成功"));

        // The test seeded no policy, so the one the submission created is read as id 1.
        JsonObject policy = policies().get(1);
        assertEquals("张三", policy.get("username").getAsString());
        assertEquals("110101199001011234", policy.get("idCode").getAsString());
        // Gender and birth were never typed: they come from the ID number, whose digits 19900101
        // hold the birth date in the national ID format.
        assertEquals(0, policy.get("gender").getAsInt());
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(policy.get("birth").getAsLong());
        assertEquals(1990, birth.get(Calendar.YEAR));
        assertEquals(PHONE, policy.get("telephone").getAsString());
        assertEquals("捷安特", policy.get("bicycleBrand").getAsString());
        assertEquals(1, policy.get("bicycleType").getAsInt());
        assertEquals(3200, policy.get("bicyclePrice").getAsInt());
        assertEquals(bike, policy.get("deviceId").getAsInt());
        // Both card photos were stored as files, under the paths kept in the policy row.
        assertTrue(store.file(policy.get("idForeImg").getAsString()) != null);
        assertTrue(store.file(policy.get("idBackImg").getAsString()) != null);

        // The next step waits for the bike's four photos.
        await("the bike photo rows", () -> ((ListView) pics.getView().findViewById(R.id.lv_image_upload_list))
                .getAdapter() != null);
        ListView rows = (ListView) pics.getView().findViewById(R.id.lv_image_upload_list);
        assertEquals(View.VISIBLE, pics.getView().findViewById(R.id.ll_first_upload).getVisibility());
        // The photo step starts on its first-upload view, with rows naming the photos to take.
        assertTrue(rows(rows), rows(rows).contains("整体照") && rows(rows).contains("清晰的车辆五通号"));
    }

    /** A policy being bought: the holder's data sent, the review and valuation states as given. */
    private int seedStartedPolicy(int devId, int holderReview, int imageReview, int finalEva) {
        // Starts from a bought policy with a value of 3000 and a premium of 150, then removes the
        // payment fields, so the policy is unpaid and has no policy number.
        int id = seedBoughtPolicy(devId, 3000, 150);
        JsonObject p = policies().get(id);
        for (String paid : new String[]{"financed", "payTime", "startTime", "endTime", "policyNO"}) {
            p.remove(paid);
        }
        p.addProperty("financed", 0);
        // In these tests the three states choose the screen the purchase opens at: (0,0,0) the
        // bike photos, (2,0,0) the holder's form again, (0,1,0) the valuation, and (1,1,1) the
        // purchase.
        p.addProperty("holderInfoReviewStatus", holderReview);
        p.addProperty("bicycleImgReviewStatus", imageReview);
        p.addProperty("finalEvaStatus", finalEva);
        // With no final valuation, the value and premium are removed as well, so nothing about the
        // valuation is known yet.
        if (finalEva == 0) {
            p.remove("evaStatus");
            p.remove("finalEvaValue");
            p.remove("financedValue");
        }
        return id;
    }

    /** My policies, with none bought yet, lead to the purchase. */
    private InsuranceListFragment openPurchaseFromMyPolicies() {
        HomeFragment home = launchAndLogIn();
        click(home.getView(), R.id.tv_main_tab_mine);
        click(waitFor(MineFragment.class).getView(), R.id.tv_my_policy);
        waitFor(PolicyListFragment.class);
        // With no bought policy, My policies shows a dialog offering to buy, and its 去购买 button
        // leads to the insurance list.
        await("the offer to buy", () -> dialog() != null && dialogText().contains("请立即购买"));
        clickInDialog("去购买");
        return waitFor(InsuranceListFragment.class);
    }

    /** Taps the photo of the list's row. */
    private void tapPhotoRow(ListView list, int position) {
        // A fresh row view is built through the adapter, so the row need not be laid out on
        // screen; this relies on the adapter wiring the photo's click listener in getView.
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(R.id.license_main_photo).performClick();
        idle(100);
    }

    /** Taps the confirm button in the list's footer. */
    private void tapFooterConfirm(ListView list) {
        // The confirm button sits in the adapter's last item, at count - 1.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.findViewById(R.id.review_img_confrim).performClick();
        idle(100);
    }

    @Test
    public void theBikePhotosAreValuedAndThePurchaseShowsThePremium() throws Exception {
        int bike = seedDevice(IMEI, "我的车", "捷安特");
        // State (0,0,0) opens the purchase at the bike photos.
        int policyId = seedStartedPolicy(bike, 0, 0, 0);

        InsuranceListFragment entry = openPurchaseFromMyPolicies();
        click(entry.getView(), R.id.rl_insuranceList_repair);
        UploadPicFragment pics = waitFor(UploadPicFragment.class);
        ListView list = (ListView) pics.getView().findViewById(R.id.lv_image_upload_list);
        await("the photo rows", () -> list.getAdapter() != null);

        tapFooterConfirm(list);
        // Confirming with no photo taken only shows a toast.
        assertEquals("请选取图片!", lastToast());
        for (int i = 0; i < 4; i++) {
            tapPhotoRow(list, i);
            // Only the first photo shows the tip to shoot landscape; the other three go straight
            // to the picker.
            if (i == 0) {
                assertTrue(dialogText().contains("所有图片请务必横拍"));
                clickInDialog("确定");
            }
            pickPhotoWithCamera();
            waitFor(UploadPicFragment.class);
        }
        tapFooterConfirm(list);
        PriceAssessmentFragment price = waitFor(PriceAssessmentFragment.class);
        assertTrue(toastShown("图片上传成功!"));
        JsonObject policy = policies().get(policyId);
        // The upload moves the image review to 1 and stores four image rows, in index order 0 to
        // 3, each with a file.
        assertEquals(1, policy.get("bicycleImgReviewStatus").getAsInt());
        java.util.List<JsonObject> imgs = store.table("policyimg", "imgId").all();
        assertEquals(4, imgs.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(i, imgs.get(i).get("imgIndex").getAsInt());
            assertTrue(store.file(imgs.get(i).get("imgUrl").getAsString()) != null);
        }

        // Valuing: the countdown to the valuation's due time.
        View v = price.getView();
        awaitText(v, R.id.tv_priceAssessment_smallState, "评估中");
        // A countdown beginning with 23:59: means just under a day is left, so the due time lies
        // about a day after the upload.
        assertTrue(text(v, R.id.tv_priceAssessment_time), text(v, R.id.tv_priceAssessment_time).startsWith("23:59:"));

        // The valuer values the bike and the holder's data passes review; the screen polls.
        policy.addProperty("evaStatus", 1);
        policy.addProperty("finalEvaStatus", 1);
        policy.addProperty("finalEvaValue", 3000);
        policy.addProperty("financedValue", 150);
        policy.addProperty("holderInfoReviewStatus", 1);
        // Ten seconds is one polling period of the valuation screen, so one poll sees the new
        // states and moves on to the purchase.
        idle(10000);
        PurchaseFragment buy = waitFor(PurchaseFragment.class);
        View b = buy.getView();
        // The value and premium come from the policy row and are shown with one decimal: 3000 as
        // "3000.0元", 150 as "150.0元".
        awaitText(b, R.id.tv_purchase_assessedValue, "3000.0元");
        assertEquals("150.0元", text(b, R.id.tv_purchase_money));
        assertEquals("张三", text(b, R.id.tv_purchase_name));
        assertEquals("男", text(b, R.id.tv_purchase_gender));
        // The name, gender and beam frame are the data seedBoughtPolicy wrote into the policy.
        assertEquals("WT123456", text(b, R.id.tv_purchase_beamFrame));
    }

    /** The photos are in and the valuation, due in a day, under way: the valuation screen says so. */
    private PriceAssessmentFragment openTheValuationUnderWay(int policyId) {
        policies().get(policyId).addProperty("evaStatus", 0);
        // A valuation not yet done and due 86400000 ms, a day, from now, which is what makes the
        // purchase open at the valuation screen.
        policies().get(policyId).addProperty("evaTime", System.currentTimeMillis() + 86400000L);
        click(openPurchaseFromMyPolicies().getView(), R.id.rl_insuranceList_repair);
        PriceAssessmentFragment price = waitFor(PriceAssessmentFragment.class);
        awaitText(price.getView(), R.id.tv_priceAssessment_smallState, "评估中");
        return price;
    }

    /** The valuer values the bike; the holder's data is still under review. */
    private void valued(int policyId) {
        JsonObject policy = policies().get(policyId);
        policy.addProperty("evaStatus", 1);
        policy.addProperty("finalEvaStatus", 1);
        policy.addProperty("finalEvaValue", 3000);
        policy.addProperty("financedValue", 150);
    }

    /** While the bike is valued the screen asks how it stands once every ten seconds, and stops asking once the value is in. */
    @Test
    public void theValuationIsAskedAboutEveryTenSecondsUntilTheValueIsIn() {
        // State (0,1,0) with no valuation yet, so the valuation screen keeps polling.
        int policyId = seedStartedPolicy(seedDevice(IMEI, "我的车", "捷安特"), 0, 1, 0);
        View v = openTheValuationUnderWay(policyId).getView();
        // Each poll sends one request to each of these two paths.
        String valuation = "/app/policy/findEvaStatus/" + policyId;
        String steps = "/app/policy/findStatuses/" + policyId;
        for (int i = 0; i < 4; i++) {
            int asked = received(valuation).size();
            int stepsAsked = received(steps).size();
            idle(10000);
            // The 1 s idle after the new requests lets any extra request arrive, so the asserts
            // prove exactly one of each per ten seconds.
            await("the next question", () -> received(valuation).size() > asked && received(steps).size() > stepsAsked);
            idle(1000);
            assertEquals(asked + 1, received(valuation).size());
            assertEquals(stepsAsked + 1, received(steps).size());
        }

        // Once the valuation is in, the next poll shows the premium.
        valued(policyId);
        idle(10000);
        awaitText(v, R.id.tv_priceAssessment_money, "150.0元");
        int asked = received(valuation).size();
        for (int i = 0; i < 4; i++) {
            idle(10000);
        }
        // Over the next 40 s at most one more valuation request is allowed, one already under way
        // when the value came in, so polling has to stop.
        assertTrue("asked " + (received(valuation).size() - asked) + " more times", received(valuation).size() <= asked + 1);
    }

    /** Coming back to the valuation screen from another one, the value stays and no countdown starts over it. */
    @Test
    public void theValueStaysWhenTheRiderComesBackToTheValuation() {
        int policyId = seedStartedPolicy(seedDevice(IMEI, "我的车", "捷安特"), 0, 1, 0);
        View v = openTheValuationUnderWay(policyId).getView();
        valued(policyId);
        idle(10000);
        // The value is awaited in the day-number view, the view that shows the count of days while
        // the countdown runs.
        awaitText(v, R.id.tv_priceAssessment_dayNum, "3000.0元");
        assertShown(v, "车辆评估价值", "3000.0元");
        // The countdown text is kept, so that any restart of the countdown after coming back would
        // change it.
        String countdown = text(v, R.id.tv_priceAssessment_time);

        // Another screen opens over it, as the app's recharge prompt opens the bill, and the rider goes back.
        activity.openFragment(BillFragment.class.getName(), null, true, 0, 0);
        click(waitFor(BillFragment.class).getView(), R.id.iv_bill_back);
        waitFor(PriceAssessmentFragment.class);
        // Three seconds is long enough for a countdown that started again to change the shown
        // time.
        idle(3000);
        assertEquals("3000.0元", text(v, R.id.tv_priceAssessment_dayNum));
        assertEquals("150.0元", text(v, R.id.tv_priceAssessment_money));
        assertEquals("the countdown ran again", countdown, text(v, R.id.tv_priceAssessment_time));
    }

    @Test
    public void payingWithAlipayBuysThePolicyWhileACancelledPaymentBuysNothing() {
        int bike = seedDevice(IMEI, "我的车", "捷安特");
        // State (1,1,1), reviewed and valued, so the purchase screen with the premium opens.
        int policyId = seedStartedPolicy(bike, 1, 1, 1);

        InsuranceListFragment entry = openPurchaseFromMyPolicies();
        click(entry.getView(), R.id.rl_insuranceList_repair);
        PurchaseFragment buy = waitFor(PurchaseFragment.class);
        View b = buy.getView();
        awaitText(b, R.id.tv_purchase_money, "150.0元");
        click(b, R.id.tv_purchase_purchase);
        // Buying before the clause is ticked only shows a toast.
        assertTrue(lastToast().startsWith("请勾选"));
        click(b, R.id.iv_purchase_claimClause);

        // WeChat, cancelled in WeChat.
        click(b, R.id.tv_purchase_purchase);
        clickInDialog("微信支付");
        // The WeChat request is recorded by WXAPIFactory; the started intent is then handed to
        // WXPayEntryActivity, whose answer the app must show as a cancelled payment.
        await("WeChat opened", () -> !WXAPIFactory.sentRequests().isEmpty());
        android.content.Intent answer = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).create();
        await("WeChat's answer", () -> "取消支付".equals(lastToast()));
        // A cancelled WeChat payment leaves the policy unpaid.
        assertEquals(0, policies().get(policyId).get("financed").getAsInt());

        // Alipay, cancelled, then paid.
        ShadowToast.reset();
        click(b, R.id.tv_purchase_purchase);
        clickInDialog("支付宝支付");
        // The default PayTask answer cancels, and the policy stays unpaid.
        await("Alipay's answer", () -> toastShown("取消支付"));
        assertEquals(0, policies().get(policyId).get("financed").getAsInt());
        PayTask.setAnswer("9000");
        click(b, R.id.tv_purchase_purchase);
        clickInDialog("支付宝支付");
        // With "9000" the payment succeeds and the app opens the bought policy.
        PolicyFragment done = waitFor(PolicyFragment.class);
        assertTrue(toastShown("支付成功"));
        JsonObject policy = policies().get(policyId);
        assertEquals(1, policy.get("financed").getAsInt());
        awaitText(done.getView(), R.id.tv_policyDetail_policyId, "保单号：" + policy.get("policyNO").getAsString());
        // Everything up to the last total_fee= is stripped, so the premium must be the notify
        // body's final field, with two decimals: "150.00".
        assertEquals("150.00", receivedUnder("/app/policy/alipay/notify").get(0).body.replaceAll(".*total_fee=", ""));
    }

    /** The holder's form filled in with a valid adult holder, the ID card photographed. */
    private void fillTheForm(View f) throws Exception {
        type(f, R.id.et_ins_nickanme, "张三");
        // This ID number holds the birth date 20150101, a holder under 16, so the age rule refuses
        // the submission later.
        type(f, R.id.et_ins_carded, "110101201501011234");
        type(f, R.id.et_ins_address, "北京市东城区东长安街1号院3号楼");
        type(f, R.id.et_ins_bikeModel, "ATX 770");
        type(f, R.id.et_ins_beamFrame, "WT20240001");
        type(f, R.id.et_ins_bikePrice, "3200");
        click(f, R.id.iv_ins_cardedPositive);
        // Each side of the card goes through its own tip dialog and the picker.
        for (int side : new int[]{R.id.item_upView, R.id.item_downView}) {
            click(waitFor(IdCardUploadFragment.class).getView().findViewById(side), R.id.license_main_photo);
            clickInDialog("确定");
            pickPhotoWithCamera();
        }
        click(waitFor(IdCardUploadFragment.class).getView(), R.id.tv_idcrad_confirm);
        click(waitFor(InsBasicDataFragment.class).getView(), R.id.tv_ins_bikeType);
        // Row 0 of the bike types, which is enough to fill the field.
        clickRow((ListView) waitFor(BikeTypeFragment.class).getView().findViewById(R.id.lv_bikeType_types), 0);
        waitFor(InsBasicDataFragment.class);
    }

    /** Picks the device of the row from the rider's devices. */
    private void pickDevice(View form, int row) {
        // The device list must hold both of the rider's devices before a row is picked.
        click(form, R.id.tv_ins_deviceId);
        DeviceListFragment devices = waitFor(DeviceListFragment.class);
        ListView list = (ListView) devices.getView().findViewById(R.id.lv_devList_devs);
        await("the rider's devices", () -> list.getAdapter().getCount() == 2);
        clickRow(list, row);
        click(devices.getView(), R.id.tv_devList_confrim);
        waitFor(InsBasicDataFragment.class);
    }

    @Test
    public void aPurchaseNeedsABikeNotYetInsuredAndAnAdultHolder() throws Exception {
        // No device bound.
        HomeFragment home = launchAndLogIn();
        click(home.getView(), R.id.tv_home_stolenVehicle);
        click(waitFor(StolenVehicleFragment.class).getView(), R.id.tv_stolenVehicle_PurchaseInsurance);
        InsuranceListFragment entry = waitFor(InsuranceListFragment.class);
        click(entry.getView(), R.id.rl_insuranceList_repair);
        // With no bound device the list refuses to start a purchase.
        await("the refusal", () -> "您还没有绑定设备".equals(lastToast()));

        // Its only bike insured already.
        int insured = seedDevice(IMEI, "我的车", "捷安特");
        // The only bike already has a bought policy, so the list refuses again.
        seedBoughtPolicy(insured, 3000, 150);
        click(entry.getView(), R.id.rl_insuranceList_repair);
        await("the refusal", () -> "您的设备都已经购买丢车保障服务，请勿重复购买".equals(lastToast()));

        // A second bike: the purchase starts.
        int other = seedDevice("862950030009999", "旧车", "美利达");
        click(entry.getView(), R.id.rl_insuranceList_repair);
        InsuranceNoticeFragment notice = waitFor(InsuranceNoticeFragment.class);
        click(notice.getView(), R.id.iv_ins_claimClause);
        // The confirm is clicked on each poll until the form appears, so a click before the notice
        // is ready does not fail the test.
        await("the notice", () -> {
            click(notice.getView(), R.id.tv_ins_notice_confirm);
            return find(InsBasicDataFragment.class) != null;
        });
        View f = waitFor(InsBasicDataFragment.class).getView();
        click(f, R.id.tv_ins_submitAudit);
        // The checks run in order, and each one stops at its first missing or wrong field: the
        // nickname first.
        assertEquals("请输入昵称", lastToast());
        type(f, R.id.et_ins_nickanme, "张三");
        type(f, R.id.et_ins_carded, "11010119900101123");
        click(f, R.id.tv_ins_submitAudit);
        // 17 digits are one short of an ID number.
        assertEquals("请输入正确的身份证号码", lastToast());
        fillTheForm(f);
        click(f, R.id.tv_ins_submitAudit);
        // With two devices none is filled in, so the form then asks for the bike's brand.
        assertEquals("请选择车辆品牌", lastToast());
        pickDevice(f, 0);
        assertEquals(IMEI, text(f, R.id.tv_ins_deviceId));
        click(f, R.id.tv_ins_submitAudit);
        // After the device is picked, the holder born in 2015 is refused as under 16.
        assertEquals("小于16周岁无法购买此保障服务", lastToast());

        // The insured bike is refused by the server; the other one is taken.
        type(f, R.id.et_ins_carded, "110101199001011234");
        click(f, R.id.tv_ins_submitAudit);
        // An adult holder passes the app's checks, but the server refuses device 0 because it
        // already has a policy.
        await("the refusal", () -> "该设备已经购保,请更换其他设备".equals(lastToast()));
        pickDevice(f, 1);
        assertEquals("美利达", text(f, R.id.tv_ins_bikeBrand));
        click(f, R.id.tv_ins_submitAudit);
        waitFor(UploadPicFragment.class);
        // The purchase for the second bike creates the store's second policy, id 2.
        assertEquals(2, policies().all().size());
        assertEquals(other, policies().get(2).get("deviceId").getAsInt());
        assertEquals("美利达", policies().get(2).get("bicycleBrand").getAsString());
    }

    @Test
    public void rejectedDataAndRejectedPhotosAreSentAgain() throws Exception {
        int bike = seedDevice(IMEI, "我的车", "捷安特");
        // State (2,0,0): the holder's data was rejected, so the purchase reopens the form.
        int policyId = seedStartedPolicy(bike, 2, 0, 0);
        JsonObject policy = policies().get(policyId);
        policy.addProperty("rejectMsg", "地址不详细");

        // The holder's data was rejected: the form shows why and is sent again.
        InsuranceListFragment entry = openPurchaseFromMyPolicies();
        click(entry.getView(), R.id.rl_insuranceList_repair);
        View f = waitFor(InsBasicDataFragment.class).getView();
        awaitText(f, R.id.tv_ins_rejreason, "驳回原因:地址不详细");
        // The rejected form comes back filled in, with the reason shown and the button reading
        // 重新提交.
        assertEquals("重新提交", text(f, R.id.tv_ins_submitAudit));
        assertEquals("张三", text(f, R.id.et_ins_nickanme));
        type(f, R.id.et_ins_address, "北京市东城区东长安街1号院3号楼2单元501");
        click(f, R.id.tv_ins_submitAudit);
        waitFor(UploadPicFragment.class);
        // Sending again updates the same policy: the new address, review back to 0, the reason
        // removed, through updateHolderInfo.
        assertEquals("北京市东城区东长安街1号院3号楼2单元501", policy.get("address").getAsString());
        assertEquals(0, policy.get("holderInfoReviewStatus").getAsInt());
        assertTrue(!policy.has("rejectMsg"));
        assertEquals("/app/policy/updateHolderInfo", receivedUnder("/app/policy/updateHolderInfo").get(0).path);

        // Later two of the four bike photos are rejected: only they are taken again.
        Table imgs = store.table("policyimg", "imgId");
        for (int i = 0; i < 4; i++) {
            JsonObject img = new JsonObject();
            img.addProperty("policyId", policyId);
            img.addProperty("imgIndex", i);
            img.addProperty("imgUrl", store.putFile(new byte[]{(byte) i}, "image/jpeg", ".jpg"));
            // Even indexes get status 1 with a reject message and odd ones 2 with none; only the
            // status 1 rows are listed to take again.
            img.addProperty("status", i % 2 == 0 ? 1 : 2);
            img.addProperty("rejectMsg", i % 2 == 0 ? "照片太暗" : null);
            imgs.insert(img);
        }
        policy.addProperty("holderInfoReviewStatus", 1);
        policy.addProperty("bicycleImgReviewStatus", 2);
        // The purchase screen is chosen when it opens, so the rider goes back through My policies
        // to reach it in its new state.
        activity.backToHome();
        waitFor(HomeFragment.class);
        click(find(HomeFragment.class).getView(), R.id.tv_main_tab_mine);
        click(waitFor(MineFragment.class).getView(), R.id.tv_my_policy);
        await("the offer to buy", () -> dialog() != null && dialogText().contains("请立即购买"));
        clickInDialog("去购买");
        click(waitFor(InsuranceListFragment.class).getView(), R.id.rl_insuranceList_repair);
        UploadPicFragment pics = waitFor(UploadPicFragment.class);
        ListView rejected = (ListView) pics.getView().findViewById(R.id.lv_byc_img_rejected_list);
        // Two rejected photos plus the confirm footer make three adapter items.
        await("the rejected photos", () -> rejected.getAdapter() != null && rejected.getAdapter().getCount() == 3);
        assertTrue(rows(rejected), rows(rejected).contains("驳回原因:照片太暗"));
        for (int i = 0; i < 2; i++) {
            rejected.getAdapter().getView(i, null, rejected).findViewById(R.id.upload_again_takeimg).performClick();
            if (i == 0) {
                // Only the first retake shows the shooting tip.
                confirmShootingTip();
            }
            pickPhotoWithCamera();
            waitFor(UploadPicFragment.class);
        }
        tapFooterConfirm(rejected);
        waitFor(PriceAssessmentFragment.class);
        assertTrue(toastShown("图片上传成功!"));
        assertEquals(1, policy.get("bicycleImgReviewStatus").getAsInt());
        for (JsonObject img : imgs.all()) {
            // The retaken photos, even indexes, are back at status 0, and the others keep 2.
            assertEquals(img.get("imgIndex").getAsInt() % 2 == 0 ? 0 : 2, img.get("status").getAsInt());
        }
    }

    @Test
    public void anOfferCoveringThePremiumBuysWithoutPaying() {
        int bike = seedDevice(IMEI, "我的车", "捷安特");
        int policyId = seedStartedPolicy(bike, 1, 1, 1);
        // An offer named 安全骑行礼包 and worth 200, more than the premium of 150, is enabled in the
        // server's config.
        config().addProperty("insOfferName", "安全骑行礼包");
        config().addProperty("insOfferPrice", 200);
        config().addProperty("offerEnabled", 1);

        // Back on Home, the rider whose bike has no cover is reminded to buy it.
        HomeFragment home = launchAndLogIn();
        await("the bound device", () -> activity.getDeviceId() > 0);
        // Leaving Home for the Find tab and coming back is what makes Home show the reminder about
        // the uncovered bike.
        click(home.getView(), R.id.tv_main_tab_find);
        click(waitFor(FindFragment.class).getView(), R.id.tv_main_tab_home);
        await("the cover reminder", () -> dialog() != null && dialogText().contains("暂无有效的盗抢保障"));
        clickInDialog("前往投保");
        InsuranceListFragment entry = waitFor(InsuranceListFragment.class);
        click(entry.getView(), R.id.rl_insuranceList_repair);
        View b = waitFor(PurchaseFragment.class).getView();
        await("the offer", () -> text(b, R.id.tv_purchase_offeringMsg).contains("200元的安全骑行礼包"));
        click(b, R.id.iv_purchase_claimClause);

        // Withdrawn meanwhile: the rider is sent to pay.
        config().addProperty("offerEnabled", 0);
        click(b, R.id.tv_purchase_purchase);
        // The offer is withdrawn after the screen has shown it, so the server refuses it and the
        // app offers third-party payment instead.
        await("the refusal", () -> "该套餐不存在或已停用，请使用第三方支付".equals(lastToast()));
        assertTrue(dialogText(), dialogText().contains("支付宝支付"));
        clickInDialog("取消");

        config().addProperty("offerEnabled", 1);
        click(b, R.id.tv_purchase_purchase);
        // With the offer enabled again the policy is bought without any Alipay or WeChat request.
        PolicyFragment done = waitFor(PolicyFragment.class);
        assertTrue(toastShown("支付成功"));
        assertEquals(1, policies().get(policyId).get("financed").getAsInt());
        assertTrue(receivedUnder("/app/policy/alipay").isEmpty() && receivedUnder("/app/policy/wx").isEmpty());
        awaitText(done.getView(), R.id.tv_policyDetail_name, "尊敬的\t张三\t车主：");
    }

    @Test
    public void myOrdersOpenThePolicyWithItsPhotosOrTheClaimPage() {
        int bike = seedDevice(IMEI, "我的车", "捷安特");
        // The bought policy gets four photo rows, all at status 2.
        int bought = seedBoughtPolicy(bike, 3000, 150);
        Table imgs = store.table("policyimg", "imgId");
        for (int i = 0; i < 4; i++) {
            JsonObject img = new JsonObject();
            img.addProperty("policyId", bought);
            img.addProperty("imgIndex", i);
            img.addProperty("imgUrl", store.putFile(new byte[]{(byte) i}, "image/jpeg", ".jpg"));
            img.addProperty("status", 2);
            imgs.insert(img);
        }
        int lost = seedDevice("862950030009999", "旧车", "美利达");
        // The second bike's policy has a claim at status -1, reported an hour ago, so its order
        // opens the claim page.
        int lostPolicy = seedBoughtPolicy(lost, 2000, 100);
        JsonObject claim = new JsonObject();
        claim.addProperty("plcId", lostPolicy);
        claim.addProperty("devId", lost);
        claim.addProperty("userId", userId);
        claim.addProperty("status", -1);
        claim.addProperty("reportLostTime", System.currentTimeMillis() - 3600000L);
        claims().insert(claim);
        // A third bike with a policy still at the photo step, for the orders in progress.
        seedStartedPolicy(seedDevice("862950030005555", "新车", "喜德盛"), 0, 0, 0);

        // My policies, "+", my orders.
        HomeFragment home = launchAndLogIn();
        click(home.getView(), R.id.tv_main_tab_mine);
        click(waitFor(MineFragment.class).getView(), R.id.tv_my_policy);
        click(waitFor(PolicyListFragment.class).getView(), R.id.iv_add);
        click(waitFor(InsuranceListFragment.class).getView(), R.id.tv_insuranceList_orderList);
        OrderListFragment orders = waitFor(OrderListFragment.class);
        ListView list = ((PullToRefreshListView) orders.getView().findViewById(R.id.live_listview)).getRefreshableView();
        await("the orders", () -> list.getAdapter().getCount() == 4);
        String rows = rows(list);
        assertTrue(rows, rows.contains("设备：我的车") && rows.contains("设备：旧车") && rows.contains("设备：新车"));
        assertTrue(rows, rows.contains("已完成") && rows.contains("进行中"));

        // The bought one: its policy, then its photos, one of them large.
        clickRow(list, 0);
        PolicyFragment policy = waitFor(PolicyFragment.class);
        awaitText(policy.getView(), R.id.tv_policyDetail_policyId,
                "保单号：" + policies().get(bought).get("policyNO").getAsString());
        GridView steps = (GridView) policy.getView().findViewById(R.id.rv_steps);
        assertEquals(4, steps.getAdapter().getCount());
        // The second of the four step cells opens the bike's photos.
        steps.getAdapter().getView(1, null, steps).findViewById(R.id.step_text).performClick();
        BikePicFragment pics = waitFor(BikePicFragment.class);
        ListView photos = (ListView) pics.getView().findViewById(R.id.lv_bike_pics);
        await("the photos", () -> photos.getAdapter().getCount() == 4);
        assertTrue(rows(photos), rows(photos).contains("车主和门店图"));
        clickRow(photos, 2);
        ImageSkimFragment skim = waitFor(ImageSkimFragment.class);
        assertEquals("1", text(skim.getView(), R.id.skim_current_image));
        // The photo tapped opens in the viewer as image 1 of 1.
        assertEquals("/1", text(skim.getView(), R.id.skim_total_images));

        // The one whose bike was reported stolen: its claim page.
        back();
        waitFor(BikePicFragment.class);
        click(find(BikePicFragment.class).getView(), R.id.iv_ins_back);
        waitFor(OrderListFragment.class);
        clickRow(list, 1);
        // Row 1, the bike reported stolen, opens the claim page with that policy's number.
        StolenVehicleFragment claimPage = waitFor(StolenVehicleFragment.class);
        await("the old bike's policy", () -> text(claimPage.getView(), R.id.tv_stolenVehicle_policyId)
                .equals("保单号：" + policies().get(lostPolicy).get("policyNO").getAsString()));
    }
}
