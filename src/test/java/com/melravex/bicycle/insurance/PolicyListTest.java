/*
 * Reaches My policies through Home's Mine tab and checks what the list shows for seeded data. The
 * first test seeds two bikes. One has a policy in effect. The other has a policy whose claim has
 * status 4 and a claimpay row with status 1. The test then opens each row's detail screen: the
 * confirmation letter for the first and the payout screen for the second. The second test seeds a
 * bike with no policy and expects a dialog that leads to the insurance list. openPolicies does the
 * login, so all seeding has to happen before it is called.
 */
package com.melravex.bicycle.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.google.gson.JsonObject;
import com.melravex.bicycle.R;
import com.melravex.bicycle.view.claim.ClaimSuccessFragment;
import com.melravex.bicycle.view.home.HomeFragment;
import com.melravex.bicycle.view.home.MineFragment;
import com.melravex.bicycle.view.insurance.detail.ConfirmationLetterFragment;
import com.melravex.bicycle.view.insurance2.InsuranceListFragment;
import com.melravex.bicycle.view.insurance2.PolicyListFragment;

import org.junit.Test;

/**
 * My policies, from the Mine tab: the bought policies with their state, the confirmation letter
 * of one in effect, the payout of one whose claim was paid; with none, the way to buy one.
 */
public class PolicyListTest extends InsuranceTestBase {

    private PolicyListFragment openPolicies() {
        // Logs in, switches to the Mine tab, and taps My policies; each step waits for its
        // fragment before the next tap.
        HomeFragment home = launchAndLogIn();
        click(home.getView(), R.id.tv_main_tab_mine);
        MineFragment mine = waitFor(MineFragment.class);
        click(mine.getView(), R.id.tv_my_policy);
        return waitFor(PolicyListFragment.class);
    }

    @Test
    public void policiesShowTheirLetterAndTheirPayout() {
        int bike = seedDevice(IMEI, "我的车", "捷安特");
        int inEffect = seedBoughtPolicy(bike, 3000, 150);
        int other = seedDevice("862950030009999", "旧车", "美利达");
        int paidOut = seedBoughtPolicy(other, 2000, 100);
        // A claim at status 4 with a claimpay row at status 1 is the seeded state the list is
        // expected to show as 已完成.
        JsonObject claim = new JsonObject();
        claim.addProperty("plcId", paidOut);
        claim.addProperty("devId", other);
        claim.addProperty("userId", userId);
        claim.addProperty("status", 4);
        // Reported 40 days ago: 40 × 86 400 000 ms.
        claim.addProperty("reportLostTime", System.currentTimeMillis() - 40 * 86400000L);
        int clmId = claims().insert(claim);
        JsonObject pay = new JsonObject();
        pay.addProperty("clmId", clmId);
        pay.addProperty("outletId", 7);
        pay.addProperty("outletName", "王府井车行");
        // This money value is what the payout screen must later show as 1530元.
        pay.addProperty("money", 1530);
        pay.addProperty("reqTime", System.currentTimeMillis() - 3600000L);
        pay.addProperty("ackTime", 1700000000000L);
        pay.addProperty("status", 1);
        store.table("claimpay", "payId").insert(pay);

        PolicyListFragment policies = openPolicies();
        ListView list = (ListView) policies.getView().findViewById(R.id.lv_policyList_policyS);
        // 已完成 belongs to the second, paid-out policy, so seeing it means both rows have loaded.
        await("two policies", () -> rows(list).contains("已完成"));
        String rows = rows(list);
        assertTrue(rows, rows.contains("保单号：" + policies().get(inEffect).get("policyNO").getAsString())
                && rows.contains("保障中") && rows.contains("已完成") && rows.contains("防盗险"));

        // Row 0 is taken to be the policy in effect, so the test depends on the list's order.
        clickRow(list, 0);
        ConfirmationLetterFragment letter = waitFor(ConfirmationLetterFragment.class);
        awaitText(letter.getView(), R.id.tv_policyDetail_policyId,
                "保单号：" + policies().get(inEffect).get("policyNO").getAsString());
        // The letter addresses the seeded rider by name, with tab characters around it.
        assertEquals("尊敬的\t张三\t车主：", text(letter.getView(), R.id.tv_policyDetail_name));
        assertTrue(text(letter.getView(), R.id.tv_policyDetail_detail).contains(IMEI));

        // Back on the list the same ListView is reused, and row 1 opens the paid-out policy's
        // payout.
        click(letter.getView(), R.id.iv_ins_back);
        waitFor(PolicyListFragment.class);
        clickRow(list, 1);
        ClaimSuccessFragment payout = waitFor(ClaimSuccessFragment.class);
        awaitText(payout.getView(), R.id.tv_claimSuccess_agreeMoney, "1530元");
        assertEquals("王府井车行", text(payout.getView(), R.id.tv_claimSuccess_storeId));
        // The payout query is keyed by the policy id (paidOut), not by clmId.
        assertEquals("/app/claim/completePay/query/" + paidOut, receivedUnder("/app/claim/completePay").get(0).path);
    }

    @Test
    public void withNoPolicyTheListOffersToBuyOne() {
        seedDevice(IMEI, "我的车", "捷安特");
        openPolicies();
        // With no policy the list shows a dialog instead of rows, and its 去购买 button leads to the
        // insurance list.
        await("the no-policy dialog", () -> dialog() != null);
        assertTrue(dialogText(), dialogText().contains("您还没有购买丢车保障服务，请立即购买!"));
        clickInDialog("去购买");
        waitFor(InsuranceListFragment.class);
    }
}
