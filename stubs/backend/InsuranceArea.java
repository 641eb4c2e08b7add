// Stand-in for the app's backend: the insurance, claim and shop endpoints (/app/policy, /app/claim,
// /app/store) and the pay paths of the policy purchase.
//
// Tables: "policy" (policyId), one row per policy the user started, holding the holder data as
// sent, the review states {holderInfoReviewStatus 0 reviewing/1 passed/2 rejected (rejectMsg),
// bicycleImgReviewStatus 0 to submit/1 submitted/2 rejected/3 passed}, the valuation {evaStatus
// 0 valuing/1 valued/2 failed, evaTime (when the valuation is due), finalEvaStatus 0/1,
// finalEvaValue (the bike's value), financedValue (the premium)} and, once paid, {financed 1,
// policyNO, startTime, endTime}; "policyimg" (imgId) the bike pictures {policyId, imgIndex, imgUrl,
// status 0 waiting/1 rejected/2 passed, rejectMsg}; "claim" (claimId, the app's clmId), one
// row per loss report {plcId, devId, status -1 reported/0 applied/1 rejected/2 reviewing/3 agreed/
// 4 paid out/5 cancelled, message, evidence, rateOfDepreciation, rateOfExcess}; "claimpay" (payId)
// a shop's payment request for a claim {clmId, outletId, outletName, money, reqTime, status 0
// waiting/1 approved/2 refused}; "policyorder" (orderId) a purchase's pay order; "store" (storeId)
// the bike shops {storeName, address, status, telephone, workTime, description, descImages [...],
// location {lat, lng}}; "policyconfig" (configId) one row of the service's settings. Reviewers,
// valuers and shops work on these rows from outside the app; the states the lists show (an
// order's status, a policy's plcStatus) are worked out from them. Devices are the rows of "device"
// (devId) owned by userId; their located points the rows of "loc" {devId, lat, lng, time}.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class InsuranceArea implements Area {
    /** The app's codes. */
    static final String NO_DEVICE = "024044";
    static final String ALL_INSURED = "024045";
    static final String NO_OFFER = "024046";
    static final String OFFER_DISABLED = "024047";
    static final String OFFER_SHORT = "024048";
    static final String DEVICE_INSURED = "024050";
    static final String DEVICE_IN_PURCHASE = "024054";
    static final String EVIDENCE_OVER_TIME = "024041";
    static final String EVIDENCE_OUT_OF_RANGE = "02403l";
    static final String NO_CLAIM = "02403h";
    static final String CLAIM_WRONGFUL = "024053";

    private static final long HOUR = 3600 * 1000L;
    private static final long DAY = 24 * HOUR;
    private static final double EARTH_RADIUS = 6371008.8;

    private Store store;
    private Table policies, images, claims, pays, orders, shops, devices, locs;
    private JsonObject config;

    @Override
    public void register(Router router, Store store) {
        this.store = store;
        policies = store.table("policy", "policyId");
        images = store.table("policyimg", "imgId");
        claims = store.table("claim", "claimId");
        pays = store.table("claimpay", "payId");
        orders = store.table("policyorder", "orderId");
        shops = store.table("store", "storeId");
        devices = store.table("device", "devId");
        locs = store.table("loc", "locId");
        config = defaultConfig();
        store.table("policyconfig", "configId").insert(config);

        router.on("/app/store/queryStoresInMap/{lat}/{lng}/{radius}/{page}/{size}", req ->
                Reply.ok(nearShops(req, req.intParam("radius"))));
        router.on("/app/store/queryStoresNear/{lat}/{lng}/{page}/{size}", req -> Reply.ok(nearShops(req, -1)));
        router.on("/app/store/queryDetail/{storeId}", this::shopDetail);

        router.on("/app/policy/queryPolicyNoticeDesc", req -> {
            JsonObject notice = new JsonObject();
            notice.add("payDesc", config.get("payDesc"));
            return Reply.ok(notice);
        });
        router.on("/app/policy/findPolicyByUserId", this::currentOrder);
        router.on("/app/policy/findPolicyList", req -> {
            int userId = userId(req.requireUser());
            JsonArray list = new JsonArray();
            for (JsonObject p : policies.where(p -> num(p, "userId") == userId)) {
                list.add(orderItem(p));
            }
            return Reply.ok(list);
        });
        router.on("/app/policy/queryPolicyList", this::boughtPolicies);
        router.on("/app/policy/uploadHolderInfo", this::uploadHolderInfo);
        router.on("/app/policy/updateHolderInfo", this::updateHolderInfo);
        router.on("/app/policy/findHolderInfo/{insId}", req -> Reply.ok(holderInfo(ownPolicy(req, "insId"))));
        router.on("/app/policy/uploadPolicyImg", this::uploadPolicyImages);
        router.on("/app/policy/updatePolicyImg", this::updatePolicyImages);
        router.on("/app/policy/findPolicyImgs/{policyId}", req -> {
            JsonObject policy = ownPolicy(req, "policyId");
            JsonArray list = new JsonArray();
            for (JsonObject img : images.where(i -> num(i, "policyId") == num(policy, "policyId"))) {
                list.add(img.deepCopy());
            }
            return Reply.ok(list);
        });
        router.on("/app/policy/encryptPolicyId/{insId}", req ->
                Reply.ok(encrypt("policy:" + num(ownPolicy(req, "insId"), "policyId"))));
        router.on("/app/policy/findStatuses/{insId}", req -> Reply.ok(statuses(ownPolicy(req, "insId"))));
        router.on("/app/policy/findEvaStatus/{insId}", this::evaluationStatus);
        router.on("/app/policy/queryEvalResult/{insId}", this::evaluationResult);
        router.on("/app/policy/freePay/{insId}", this::freePay);
        router.on("/app/policy/alipay/pay/{insId}", req -> payOrder(req, "alipay"));
        router.on("/app/policy/wx/pay/{insId}", req -> payOrder(req, "wx"));
        router.on("/app/policy/alipay/notify", req -> PayNotice.answer(req, orders, this::buy));
        router.on(PayNotice.WX_PATH, req -> PayNotice.answer(req, orders, this::buy));
        router.on("/app/policy/queryPolicyInfo/{insId}", this::policyInfo);
        router.on("/app/policy/verifyPolicyIsService/{devId}", req -> {
            req.requireUser();
            JsonObject policy = boughtPolicyOf(req.intParam("devId"));
            return Reply.ok(policy != null && inService(policy) ? 2 : 1);
        });
        router.on("/app/policy/queryIfHavePolicy", req -> {
            int userId = userId(req.requireUser());
            return Reply.ok(policies.first(p -> num(p, "userId") == userId && inService(p)) != null ? 1 : 0);
        });
        router.on("/app/policy/devHasPolicy/{devId}", this::devHasPolicy);
        router.on("/app/policy/encryptClaimId/{clmId}", req ->
                Reply.ok(encrypt("claim:" + num(ownClaim(req), "claimId"))));

        router.on("/app/claim/queryHasPolicyDevicesInfo", this::insuredDevices);
        router.on("/app/claim/dev/plc/{devId}", this::claimPolicy);
        router.on("/app/claim/lost/report", this::reportLost);
        router.on("/app/claim/alm/latest/{clmId}", this::latestReceipt);
        router.on("/app/claim/lost/upalm", this::uploadReceipt);
        router.on("/app/claim/lost/uploc", this::uploadLocation);
        router.on("/app/claim/lostLoc/latest/{clmId}", this::latestLocation);
        router.on("/app/claim/query/{plcId}", this::claimDetail);
        router.on("/app/claim/claim/{clmId}", this::applyClaim);
        router.on("/app/claim/status/{clmId}", req -> Reply.ok(claimState(ownClaim(req))));
        router.on("/app/claim/queryPolicyClaimAlgDesc/{clmId}", this::claimAlgorithm);
        router.on("/app/claim/pay/req/query/{clmId}", this::payRequest);
        router.on("/app/claim/pay/approve/{payId}", req -> decidePay(req, true));
        router.on("/app/claim/pay/cancel/{payId}", req -> decidePay(req, false));
        router.on("/app/claim/cancel", this::cancelClaim);
        router.on("/app/claim/completePay/query/{insId}", this::completePay);
    }

    /**
     * The service's settings: the purchase notice (premium table rows "range:premium" and a
     * closing prompt, ";"-separated), the
     * offer that reduces the premium, how long a valuation takes, how long after a loss report
     * evidence is taken, how far from the bike a photo may be taken, how long after a loss report
     * a claim can be applied for, and the pay product's name.
     */
    private static JsonObject defaultConfig() {
        JsonObject c = new JsonObject();
        c.addProperty("payDesc", "车辆评估价值1000元以下:保费60元;车辆评估价值1000-2000元:保费100元;"
                + "车辆评估价值2000-3000元:保费150元;车辆评估价值3000-5000元:保费240元;"
                + "投保人须年满16周岁，保障期间自购买次日起1年，车辆被盗后须立即报失、报警并按要求取证");
        c.addProperty("insOfferName", "");
        c.addProperty("insOfferPrice", 0);
        c.addProperty("offerEnabled", 0);
        c.addProperty("evaluationHours", 24);
        c.addProperty("evidenceHours", 24);
        c.addProperty("evidenceRange", 300);
        c.addProperty("claimWaitDays", 30);
        c.addProperty("productName", "防盗险");
        return c;
    }

    // ---- shops ----

    /** Shops by distance from the point of the path, nearest first, one page; radius < 0: any. */
    private JsonArray nearShops(Req req, int radius) {
        double lat = dblParam(req, "lat");
        double lng = dblParam(req, "lng");
        int page = req.intParam("page");
        int size = req.intParam("size");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject shop : shops.all()) {
            JsonObject at = shop.getAsJsonObject("location");
            double d = distance(lat, lng, dbl(at, "lat"), dbl(at, "lng"));
            if (radius < 0 || d <= radius) {
                JsonObject item = new JsonObject();
                item.add("storeId", shop.get("storeId"));
                item.add("storeName", shop.get("storeName"));
                item.add("address", shop.get("address"));
                item.add("status", shop.get("status"));
                item.addProperty("distance", d);
                item.addProperty("imgUrls", join(shop.getAsJsonArray("descImages")));
                item.add("location", at.deepCopy());
                found.add(item);
            }
        }
        found.sort(Comparator.comparingDouble(s -> dbl(s, "distance")));
        JsonArray list = new JsonArray();
        for (int i = page * size; i < Math.min(found.size(), (page + 1) * size); i++) {
            list.add(found.get(i));
        }
        return list;
    }

    private Reply shopDetail(Req req) {
        JsonObject shop = shops.get(req.intParam("storeId"));
        if (shop == null) {
            throw new Fail(Reply.NOT_FOUND, "车店不存在");
        }
        return Reply.ok(shop.deepCopy());
    }

    // ---- purchase ----

    /**
     * The policy the user is buying, in the order list's shape; none (null) when no purchase is
     * under way. Without a bound device, or with every device insured, nothing can be bought.
     */
    private Reply currentOrder(Req req) {
        int userId = userId(req.requireUser());
        JsonObject open = policies.first(p -> num(p, "userId") == userId && num(p, "financed") == 0);
        if (open != null) {
            return Reply.ok(orderItem(open));
        }
        List<JsonObject> own = devices.where(d -> d.has("userId") && num(d, "userId") == userId);
        if (own.isEmpty()) {
            throw new Fail(NO_DEVICE, "您还没有绑定设备");
        }
        for (JsonObject device : own) {
            JsonObject bought = boughtPolicyOf(num(device, "devId"));
            if (bought == null || !inService(bought)) {
                return Reply.ok(null);
            }
        }
        throw new Fail(ALL_INSURED, "您的设备都已经购买丢车保障服务");
    }

    private static final String[] HOLDER_FIELDS = {"username", "gender", "telephone", "birth", "idCode",
            "idForeImg", "idBackImg", "address", "bicycleBrand", "bicycleModel", "bicycleFrame", "bicycleType",
            "bicyclePrice"};

    private Reply uploadHolderInfo(Req req) {
        int userId = userId(req.requireUser());
        JsonObject body = req.jsonObject();
        JsonObject device = body.has("deviceId") ? devices.get(num(body, "deviceId")) : null;
        if (device == null || !device.has("userId") || num(device, "userId") != userId) {
            throw new Fail(Reply.INVALID, "请选择需要投保的设备");
        }
        int devId = num(device, "devId");
        synchronized (policies) {
            JsonObject bought = boughtPolicyOf(devId);
            if (bought != null && inService(bought)) {
                throw new Fail(DEVICE_INSURED, "该设备已经购保");
            }
            if (policies.first(p -> num(p, "deviceId") == devId && num(p, "financed") == 0) != null) {
                throw new Fail(DEVICE_IN_PURCHASE, "该设备正在购保");
            }
            JsonObject policy = new JsonObject();
            policy.addProperty("userId", userId);
            policy.addProperty("deviceId", devId);
            policy.add("deviceImei", device.get("imei"));
            policy.add("deviceName", device.get("name"));
            policy.addProperty("type", 0);
            policy.addProperty("createTime", System.currentTimeMillis());
            copyHolder(body, policy);
            policy.addProperty("holderInfoReviewStatus", 0);
            policy.addProperty("bicycleImgReviewStatus", 0);
            policy.addProperty("finalEvaStatus", 0);
            policy.addProperty("financed", 0);
            return Reply.ok(policies.insert(policy));
        }
    }

    /** A rejected holder's data sent again: what is sent replaces what was kept; review again. */
    private Reply updateHolderInfo(Req req) {
        JsonObject body = req.jsonObject();
        JsonObject policy = ownPolicy(req, num(body, "policyId"));
        synchronized (policies) {
            copyHolder(body, policy);
            policy.addProperty("holderInfoReviewStatus", 0);
            policy.remove("rejectMsg");
        }
        return Reply.ok(null);
    }

    private static void copyHolder(JsonObject from, JsonObject to) {
        for (String field : HOLDER_FIELDS) {
            if (from.has(field) && !from.get(field).isJsonNull()) {
                to.add(field, from.get(field));
            }
        }
    }

    private static JsonObject holderInfo(JsonObject policy) {
        JsonObject info = new JsonObject();
        info.add("policyId", policy.get("policyId"));
        for (String field : HOLDER_FIELDS) {
            info.add(field, value(policy, field));
        }
        info.add("deviceImei", value(policy, "deviceImei"));
        info.add("deviceId", value(policy, "deviceId"));
        info.add("rejectMsg", value(policy, "rejectMsg"));
        return info;
    }

    /**
     * The bike pictures of a policy: every picture type once, each with a stored file. Their
     * review starts, and so does the valuation.
     */
    private Reply uploadPolicyImages(Req req) {
        JsonArray body = req.json().isJsonArray() ? req.json().getAsJsonArray() : new JsonArray();
        if (body.size() == 0) {
            throw new Fail(Reply.INVALID, "没有图片");
        }
        JsonObject policy = ownPolicy(req, num(body.get(0).getAsJsonObject(), "policyId"));
        for (JsonElement e : body) {
            JsonObject item = e.getAsJsonObject();
            if (num(item, "policyId") != num(policy, "policyId") || !storedFile(Store.str(item, "imgUrl"))) {
                throw new Fail(Reply.INVALID, "图片不完整，请重新上传");
            }
        }
        synchronized (policies) {
            int policyId = num(policy, "policyId");
            for (JsonObject old : images.where(i -> num(i, "policyId") == policyId)) {
                images.remove(num(old, "imgId"));
            }
            long now = System.currentTimeMillis();
            for (JsonElement e : body) {
                JsonObject item = e.getAsJsonObject();
                JsonObject img = new JsonObject();
                img.addProperty("policyId", policyId);
                img.add("imgIndex", item.get("index"));
                img.add("imgUrl", item.get("imgUrl"));
                img.addProperty("status", 0);
                img.add("rejectMsg", JsonNull.INSTANCE);
                img.addProperty("createTime", now);
                img.addProperty("updateTime", now);
                images.insert(img);
            }
            policy.addProperty("bicycleImgReviewStatus", 1);
            if (!policy.has("evaStatus")) {
                policy.addProperty("evaStatus", 0);
                policy.addProperty("evaTime", now + config.get("evaluationHours").getAsLong() * HOUR);
            }
        }
        return Reply.ok(null);
    }

    /** Rejected pictures taken again: each replaces its rejected one, and the review starts again. */
    private Reply updatePolicyImages(Req req) {
        JsonArray body = req.json().isJsonArray() ? req.json().getAsJsonArray() : new JsonArray();
        if (body.size() == 0) {
            throw new Fail(Reply.INVALID, "没有图片");
        }
        JsonObject policy = ownPolicy(req, num(body.get(0).getAsJsonObject(), "policyId"));
        synchronized (policies) {
            for (JsonElement e : body) {
                JsonObject item = e.getAsJsonObject();
                JsonObject img = images.get(num(item, "imgId"));
                if (img == null || num(img, "policyId") != num(policy, "policyId")
                        || !storedFile(Store.str(item, "imgUrl"))) {
                    throw new Fail(Reply.INVALID, "图片不完整，请重新上传");
                }
            }
            for (JsonElement e : body) {
                JsonObject item = e.getAsJsonObject();
                JsonObject img = images.get(num(item, "imgId"));
                img.add("imgUrl", item.get("imgUrl"));
                img.addProperty("status", 0);
                img.add("rejectMsg", JsonNull.INSTANCE);
                img.addProperty("updateTime", System.currentTimeMillis());
            }
            policy.addProperty("bicycleImgReviewStatus", 1);
        }
        return Reply.ok(null);
    }

    private static JsonObject statuses(JsonObject policy) {
        JsonObject s = new JsonObject();
        s.add("holderInfoReviewStatus", policy.get("holderInfoReviewStatus"));
        s.add("bicycleImgReviewStatus", policy.get("bicycleImgReviewStatus"));
        s.add("finalEvaStatus", policy.get("finalEvaStatus"));
        s.add("financed", policy.get("financed"));
        return s;
    }

    /** The valuation as it stands; none before the bike pictures are in. */
    private Reply evaluationStatus(Req req) {
        JsonObject policy = ownPolicy(req, "insId");
        if (!policy.has("evaStatus")) {
            return Reply.ok(null);
        }
        JsonObject s = new JsonObject();
        s.add("evaStatus", policy.get("evaStatus"));
        s.add("evaTime", policy.get("evaTime"));
        s.addProperty("currTime", System.currentTimeMillis());
        s.add("finalEvaValue", value(policy, "finalEvaValue"));
        s.add("financedValue", value(policy, "financedValue"));
        return Reply.ok(s);
    }

    /** What is being bought: the holder, the bike, its value, the premium and the offer. */
    private Reply evaluationResult(Req req) {
        JsonObject policy = ownPolicy(req, "insId");
        if (num(policy, "finalEvaStatus") != 1) {
            throw new Fail(Reply.INVALID, "车辆价格评估尚未完成");
        }
        JsonObject d = new JsonObject();
        d.add("plcId", policy.get("policyId"));
        d.add("holderName", value(policy, "username"));
        d.add("holderSex", value(policy, "gender"));
        d.add("holderBirth", value(policy, "birth"));
        d.add("holderIdCode", value(policy, "idCode"));
        d.add("holderPhone", value(policy, "telephone"));
        d.add("holderAddress", value(policy, "address"));
        d.add("devId", policy.get("deviceId"));
        d.add("bicycleBrand", value(policy, "bicycleBrand"));
        d.add("bicycleModel", value(policy, "bicycleModel"));
        d.add("bicycleFrame", value(policy, "bicycleFrame"));
        d.add("evalMoney", value(policy, "finalEvaValue"));
        d.add("payMoney", value(policy, "financedValue"));
        boolean offer = num(config, "offerEnabled") == 1;
        d.addProperty("insOfferName", offer ? Store.str(config, "insOfferName") : "");
        d.addProperty("insOfferPrice", offer ? num(config, "insOfferPrice") : 0);
        return Reply.ok(d);
    }

    /** A premium the offer covers in full is bought without paying. */
    private Reply freePay(Req req) {
        JsonObject policy = payablePolicy(req);
        if (Store.str(config, "insOfferName") == null || Store.str(config, "insOfferName").isEmpty()) {
            throw new Fail(NO_OFFER, "该套餐不存在");
        }
        if (num(config, "offerEnabled") != 1) {
            throw new Fail(OFFER_DISABLED, "该套餐已停用");
        }
        if (dbl(policy, "financedValue") - num(config, "insOfferPrice") > 0) {
            throw new Fail(OFFER_SHORT, "该套餐不足以支付保费");
        }
        markPaid(policy);
        return Reply.ok(null);
    }

    /** A pay order of the premium less the offer, for Alipay or WeChat. */
    private Reply payOrder(Req req, String channel) {
        JsonObject policy = payablePolicy(req);
        double fee = dbl(policy, "financedValue");
        if (num(config, "offerEnabled") == 1) {
            fee = Math.max(0, fee - num(config, "insOfferPrice"));
        }
        if (fee <= 0) {
            throw new Fail(Reply.INVALID, "无需支付");
        }
        JsonObject order = new JsonObject();
        order.add("policyId", policy.get("policyId"));
        order.add("userId", policy.get("userId"));
        order.addProperty("channel", channel);
        order.addProperty("fee", fee);
        order.addProperty("status", 0);
        order.addProperty("createTime", System.currentTimeMillis());
        int orderId = orders.insert(order);
        String tradeNo = "P" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + orderId;
        order.addProperty("outTradeNo", tradeNo);
        JsonObject r = new JsonObject();
        if ("wx".equals(channel)) {
            // The prepay id here is made up from the clock and the order id, whereas WeChat Pay
            // issues real prepay ids only through its own order API, which this stub never calls.
            order.addProperty("prepayId", "wx" + Long.toHexString(System.nanoTime()) + orderId);
            order.addProperty("nonceStr", Long.toHexString(Double.doubleToLongBits(Math.random())));
            r.add("nonce_str", order.get("nonceStr"));
            r.add("prepay_id", order.get("prepayId"));
        } else {
            r.addProperty("out_trade_no", tradeNo);
            r.add("productName", config.get("productName"));
            r.addProperty("productDetail", Store.str(config, "productName") + "（设备"
                    + Store.str(policy, "deviceImei") + "）");
            r.addProperty("fee", fee);
        }
        return Reply.ok(r);
    }

    /** A paid order buys its policy, if not bought yet. */
    private void buy(JsonObject order) {
        synchronized (policies) {
            JsonObject policy = policies.get(num(order, "policyId"));
            if (policy != null && num(policy, "financed") == 0) {
                markPaid(policy);
            }
        }
    }

    /** The user's policy, valued and not yet bought. */
    private JsonObject payablePolicy(Req req) {
        JsonObject policy = ownPolicy(req, "insId");
        if (num(policy, "financed") == 1) {
            throw new Fail(Reply.INVALID, "该保单已支付");
        }
        if (num(policy, "finalEvaStatus") != 1) {
            throw new Fail(Reply.INVALID, "车辆价格评估尚未完成");
        }
        return policy;
    }

    /** Bought: the cover runs for a year from the next day on. */
    private void markPaid(JsonObject policy) {
        synchronized (policies) {
            Calendar start = Calendar.getInstance();
            start.add(Calendar.DAY_OF_MONTH, 1);
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);
            Calendar end = (Calendar) start.clone();
            end.add(Calendar.YEAR, 1);
            policy.addProperty("financed", 1);
            policy.addProperty("payTime", System.currentTimeMillis());
            policy.addProperty("startTime", start.getTimeInMillis());
            policy.addProperty("endTime", end.getTimeInMillis());
            policy.addProperty("policyNO", "XH" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date())
                    + String.format(Locale.US, "%06d", num(policy, "policyId")));
        }
    }

    /** The confirmation of a bought policy. */
    private Reply policyInfo(Req req) {
        JsonObject policy = ownPolicy(req, "insId");
        if (num(policy, "financed") != 1) {
            throw new Fail(Reply.INVALID, "该保单尚未生效");
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
        JsonObject info = new JsonObject();
        info.add("policyNO", policy.get("policyNO"));
        info.add("name", value(policy, "username"));
        info.add("brand", value(policy, "bicycleBrand"));
        info.add("imei", value(policy, "deviceImei"));
        info.addProperty("startDate", day.format(new Date(lng(policy, "startTime"))));
        info.addProperty("endDate", day.format(new Date(lng(policy, "endTime") - 1)));
        return Reply.ok(info);
    }

    /** Bought policies: 1 in effect (or from the next day on), 2 ended, 3 a claim paid out. */
    private Reply boughtPolicies(Req req) {
        int userId = userId(req.requireUser());
        JsonArray list = new JsonArray();
        for (JsonObject p : policies.where(p -> num(p, "userId") == userId && num(p, "financed") == 1)) {
            JsonObject item = new JsonObject();
            item.add("policyId", p.get("policyId"));
            item.addProperty("plcStatus", paidOut(p) ? 3 : ended(p) ? 2 : 1);
            item.add("policyNO", p.get("policyNO"));
            item.add("startTime", p.get("startTime"));
            item.add("endTime", p.get("endTime"));
            item.add("type", p.get("type"));
            list.add(item);
        }
        return Reply.ok(list);
    }

    /** -1 no policy at all, 0 none bought or in effect, 1 insured, 2 a claim under way. */
    private Reply devHasPolicy(Req req) {
        req.requireUser();
        int devId = req.intParam("devId");
        if (policies.first(p -> num(p, "deviceId") == devId) == null) {
            return Reply.ok(-1);
        }
        JsonObject bought = boughtPolicyOf(devId);
        if (bought == null || !inService(bought)) {
            return Reply.ok(0);
        }
        JsonObject claim = currentClaim(bought);
        return Reply.ok(claim != null && num(claim, "status") < 4 ? 2 : 1);
    }

    /**
     * A policy as the order list shows it: 0 being bought, 1 bought, 2 ended, then by its claim: 3
     * under review, 4 rejected, 5 paid out, 6 loss reported.
     */
    private JsonObject orderItem(JsonObject p) {
        int status;
        if (num(p, "financed") == 0) {
            status = 0;
        } else {
            JsonObject claim = currentClaim(p);
            int claimStatus = claim == null ? 5 : num(claim, "status");
            if (claimStatus == 4) {
                status = 5;
            } else if (ended(p)) {
                status = 2;
            } else if (claimStatus == -1) {
                status = 6;
            } else if (claimStatus == 1) {
                status = 4;
            } else if (claimStatus == 0 || claimStatus == 2 || claimStatus == 3) {
                status = 3;
            } else {
                status = 1;
            }
        }
        JsonObject o = new JsonObject();
        o.add("policyId", p.get("policyId"));
        o.addProperty("status", status);
        o.add("financed", p.get("financed"));
        o.add("bicycleImgReviewStatus", p.get("bicycleImgReviewStatus"));
        o.add("holderInfoReviewStatus", p.get("holderInfoReviewStatus"));
        o.add("finalEvaStatus", p.get("finalEvaStatus"));
        o.add("deviceId", p.get("deviceId"));
        o.add("deviceName", value(p, "deviceName"));
        o.add("deviceImei", value(p, "deviceImei"));
        o.add("startTime", value(p, "startTime"));
        o.add("endTime", value(p, "endTime"));
        return o;
    }

    // ---- claims ----

    /** The user's devices with a bought policy. */
    private Reply insuredDevices(Req req) {
        int userId = userId(req.requireUser());
        JsonArray list = new JsonArray();
        List<Integer> seen = new ArrayList<>();
        for (JsonObject p : policies.where(p -> num(p, "userId") == userId && num(p, "financed") == 1)) {
            int devId = num(p, "deviceId");
            if (seen.contains(devId)) {
                continue;
            }
            seen.add(devId);
            JsonObject device = devices.get(devId);
            JsonObject item = new JsonObject();
            item.addProperty("deviceId", devId);
            item.add("deviceName", device != null ? value(device, "name") : value(p, "deviceName"));
            item.add("deviceImei", device != null ? value(device, "imei") : value(p, "deviceImei"));
            list.add(item);
        }
        return Reply.ok(list);
    }

    /** The device's bought policy with its loss report, if any; none without a bought policy. */
    private Reply claimPolicy(Req req) {
        int userId = userId(req.requireUser());
        int devId = req.intParam("devId");
        JsonObject p = boughtPolicyOf(devId);
        if (p == null || num(p, "userId") != userId) {
            return Reply.ok(null);
        }
        JsonObject claim = currentClaim(p);
        JsonObject c = new JsonObject();
        c.addProperty("devId", devId);
        c.add("plcId", p.get("policyId"));
        c.addProperty("clmId", claim == null ? 0 : num(claim, "claimId"));
        c.add("plcNo", p.get("policyNO"));
        c.addProperty("claimEnable", claim == null ? 0 : num(claim, "claimEnable"));
        c.addProperty("lostReported", claim == null ? 0 : 1);
        c.addProperty("lostLocationUploaded", claim == null ? 0 : num(claim, "lostLocationUploaded"));
        c.addProperty("alarmReceiptUploaded", claim == null ? 0 : num(claim, "alarmReceiptUploaded"));
        c.add("effectSTime", p.get("startTime"));
        c.add("effectETime", p.get("endTime"));
        c.addProperty("policyEffect", inPeriod(p) ? 0 : 1);
        c.addProperty("clmStatus", claim == null ? 0 : num(claim, "status"));
        return Reply.ok(c);
    }

    /** A loss report opens a claim on a policy in effect that has none open. */
    private Reply reportLost(Req req) {
        int userId = userId(req.requireUser());
        JsonObject body = req.jsonObject();
        JsonObject p = policies.get(num(body, "plcId"));
        if (p == null || num(p, "userId") != userId || num(p, "financed") != 1
                || num(p, "deviceId") != num(body, "devId")) {
            throw new Fail(Reply.INVALID, "保单不存在");
        }
        if (!inPeriod(p)) {
            throw new Fail(Reply.INVALID, "保单未生效或已过期");
        }
        synchronized (claims) {
            if (currentClaim(p) != null) {
                throw new Fail(Reply.INVALID, "您已报失，请勿重复操作");
            }
            long now = System.currentTimeMillis();
            JsonObject claim = new JsonObject();
            claim.add("plcId", p.get("policyId"));
            claim.add("devId", p.get("deviceId"));
            claim.addProperty("userId", userId);
            claim.addProperty("reportLostTime", now);
            claim.add("reportLat", value(body, "lat"));
            claim.add("reportLng", value(body, "lng"));
            claim.addProperty("status", -1);
            claim.addProperty("statusTime", now);
            claim.addProperty("claimEnable", 0);
            claim.addProperty("alarmReceiptUploaded", 0);
            claim.addProperty("lostLocationUploaded", 0);
            return Reply.ok(claims.insert(claim));
        }
    }

    private Reply latestReceipt(Req req) {
        JsonObject claim = ownClaim(req);
        if (num(claim, "alarmReceiptUploaded") != 1) {
            return Reply.ok(null);
        }
        JsonObject r = new JsonObject();
        r.add("alarmRecieptImg", claim.get("alarmRecieptImg"));
        r.add("alarmTime", claim.get("alarmTime"));
        r.addProperty("status", claim.has("alarmRejectMsg") ? -1 : 1);
        r.add("rejectMsg", value(claim, "alarmRejectMsg"));
        return Reply.ok(r);
    }

    /** The police's receipt of the report, photographed. */
    private Reply uploadReceipt(Req req) {
        JsonObject body = req.jsonObject();
        JsonObject claim = evidenceClaim(req, body);
        if (!storedFile(Store.str(body, "receipt"))) {
            throw new Fail(Reply.INVALID, "请上传回执照片");
        }
        long almTime = body.has("almTime") ? body.get("almTime").getAsLong() : 0;
        if (almTime <= 0 || almTime > System.currentTimeMillis()) {
            throw new Fail(Reply.INVALID, "请选择有效的回执时间");
        }
        synchronized (claims) {
            claim.add("alarmRecieptImg", body.get("receipt"));
            claim.addProperty("alarmTime", almTime);
            claim.addProperty("alarmReceiptUploaded", 1);
            claim.remove("alarmRejectMsg");
        }
        return Reply.ok(null);
    }

    /**
     * A photo taken where the bike is: within the evidence time after the report, and within range
     * of the bike's latest located point.
     */
    private Reply uploadLocation(Req req) {
        JsonObject body = req.jsonObject();
        JsonObject claim = evidenceClaim(req, body);
        long now = System.currentTimeMillis();
        if (now - lng(claim, "reportLostTime") > config.get("evidenceHours").getAsLong() * HOUR) {
            throw new Fail(EVIDENCE_OVER_TIME, "已超过取证时间");
        }
        JsonObject bike = latestLoc(num(claim, "devId"), Long.MAX_VALUE);
        if (bike == null || !body.has("lat") || !body.has("lng") || distance(dbl(body, "lat"), dbl(body, "lng"),
                dbl(bike, "lat"), dbl(bike, "lng")) > num(config, "evidenceRange")) {
            throw new Fail(EVIDENCE_OUT_OF_RANGE, "拍照位置超出范围");
        }
        if (!storedFile(Store.str(body, "locImgs"))) {
            throw new Fail(Reply.INVALID, "请上传取证照片");
        }
        synchronized (claims) {
            claim.add("lostLocationImg", body.get("locImgs"));
            claim.add("lostLocationLat", body.get("lat"));
            claim.add("lostLocationLng", body.get("lng"));
            claim.addProperty("lostLocTime", now);
            claim.addProperty("lostLocationUploaded", 1);
        }
        return Reply.ok(null);
    }

    /** The user's claim of the body, still taking evidence (not agreed, paid out or cancelled). */
    private JsonObject evidenceClaim(Req req, JsonObject body) {
        int userId = userId(req.requireUser());
        JsonObject claim = body.has("clmId") ? claims.get(num(body, "clmId")) : null;
        if (claim == null || num(claim, "userId") != userId) {
            throw new Fail(NO_CLAIM, "理赔申请不存在");
        }
        if (num(claim, "status") > 2) {
            throw new Fail(CLAIM_WRONGFUL, "理赔申请不符合条件");
        }
        return claim;
    }

    private Reply latestLocation(Req req) {
        JsonObject claim = ownClaim(req);
        if (num(claim, "lostLocationUploaded") != 1) {
            return Reply.ok(null);
        }
        JsonObject r = new JsonObject();
        r.add("locImgs", claim.get("lostLocationImg"));
        r.add("lat", claim.get("lostLocationLat"));
        r.add("lng", claim.get("lostLocationLng"));
        r.add("time", claim.get("lostLocTime"));
        return Reply.ok(r);
    }

    /** The policy's open claim with its evidence and where the bike was when it was lost. */
    private Reply claimDetail(Req req) {
        JsonObject p = ownPolicy(req, "plcId");
        JsonObject claim = currentClaim(p);
        if (claim == null) {
            throw new Fail(NO_CLAIM, "理赔申请不存在");
        }
        JsonObject d = claimState(claim);
        d.add("reportLostTime", claim.get("reportLostTime"));
        d.add("lostLocationImg", value(claim, "lostLocationImg"));
        d.add("lostLocationLat", value(claim, "lostLocationLat"));
        d.add("lostLocationLng", value(claim, "lostLocationLng"));
        JsonObject at = latestLoc(num(claim, "devId"), lng(claim, "reportLostTime"));
        d.add("devLatestLat", at != null ? at.get("lat") : value(claim, "reportLat"));
        d.add("devLatestLng", at != null ? at.get("lng") : value(claim, "reportLng"));
        d.add("alarmRecieptImg", value(claim, "alarmRecieptImg"));
        d.add("alarmTime", value(claim, "alarmTime"));
        return Reply.ok(d);
    }

    /** Applying for the claim: both pieces of evidence in, and the waiting time after the report over. */
    private Reply applyClaim(Req req) {
        JsonObject claim = ownClaim(req);
        synchronized (claims) {
            int status = num(claim, "status");
            if (status != -1 && status != 1) {
                throw new Fail(CLAIM_WRONGFUL, "理赔申请不符合条件");
            }
            if (num(claim, "alarmReceiptUploaded") != 1 || num(claim, "lostLocationUploaded") != 1) {
                throw new Fail(Reply.INVALID, "请先上传理赔证据");
            }
            if (restTime(claim) > 0) {
                throw new Fail(Reply.INVALID, "理赔期未到，请持续追车");
            }
            claim.addProperty("status", 0);
            claim.addProperty("claimEnable", 1);
            claim.addProperty("statusTime", System.currentTimeMillis());
            claim.remove("message");
        }
        return Reply.ok(null);
    }

    private JsonObject claimState(JsonObject claim) {
        JsonObject s = new JsonObject();
        s.add("clmId", claim.get("claimId"));
        s.add("status", claim.get("status"));
        s.add("message", value(claim, "message"));
        s.addProperty("restTime", restTime(claim));
        s.add("statusTime", claim.get("statusTime"));
        s.addProperty("claimMoney", num(claim, "status") >= 3 ? claimValue(claim) : 0);
        return s;
    }

    /** Time left, in ms, before the claim can be applied for. */
    private long restTime(JsonObject claim) {
        long due = lng(claim, "reportLostTime") + config.get("claimWaitDays").getAsLong() * DAY;
        return Math.max(0, due - System.currentTimeMillis());
    }

    /** How the agreed sum was worked out: value × (1 - depreciation) × (1 - excess). */
    private Reply claimAlgorithm(Req req) {
        JsonObject claim = ownClaim(req);
        if (num(claim, "status") < 3) {
            throw new Fail(Reply.INVALID, "定损尚未完成");
        }
        JsonObject p = policies.get(num(claim, "plcId"));
        int value = (int) dbl(p, "finalEvaValue");
        double depreciation = dbl(claim, "rateOfDepreciation");
        double excess = dbl(claim, "rateOfExcess");
        int sum = claimValue(claim);
        JsonObject d = new JsonObject();
        d.addProperty("evaluateValue", value);
        d.addProperty("rateOfDepreciation", depreciation);
        d.addProperty("rateOfExcess", excess);
        d.addProperty("claimValue", sum);
        d.addProperty("claimAlgDesc", "赔偿金额=评估价值×(1-折旧率)×(1-免赔率)=" + value + "×(1-"
                + Math.round(depreciation * 100) + "%)×(1-" + Math.round(excess * 100) + "%)=" + sum + "元");
        d.add("policyCreateTime", p.get("payTime"));
        return Reply.ok(d);
    }

    private int claimValue(JsonObject claim) {
        JsonObject p = policies.get(num(claim, "plcId"));
        return (int) Math.round(dbl(p, "finalEvaValue") * (1 - dbl(claim, "rateOfDepreciation"))
                * (1 - dbl(claim, "rateOfExcess")));
    }

    /** The shop's latest payment request that is waiting or was approved; none otherwise. */
    private Reply payRequest(Req req) {
        JsonObject claim = ownClaim(req);
        JsonObject found = null;
        for (JsonObject pay : pays.where(x -> num(x, "clmId") == num(claim, "claimId") && num(x, "status") != 2)) {
            found = pay;
        }
        if (found == null) {
            return Reply.ok(null);
        }
        JsonObject r = new JsonObject();
        r.add("payId", found.get("payId"));
        r.add("outletId", found.get("outletId"));
        r.add("outletName", found.get("outletName"));
        r.add("money", found.get("money"));
        r.add("reqTime", found.get("reqTime"));
        return Reply.ok(r);
    }

    /** The user approves (the claim is paid out to the shop) or refuses a shop's request. */
    private Reply decidePay(Req req, boolean approve) {
        int userId = userId(req.requireUser());
        JsonObject pay = pays.get(req.intParam("payId"));
        JsonObject claim = pay == null ? null : claims.get(num(pay, "clmId"));
        if (claim == null || num(claim, "userId") != userId) {
            throw new Fail(Reply.NOT_FOUND, "赔付请求不存在");
        }
        synchronized (claims) {
            if (num(pay, "status") != 0 || num(claim, "status") != 3) {
                throw new Fail(CLAIM_WRONGFUL, "该赔付请求已处理");
            }
            long now = System.currentTimeMillis();
            pay.addProperty("status", approve ? 1 : 2);
            pay.addProperty("ackTime", now);
            if (approve) {
                claim.addProperty("status", 4);
                claim.addProperty("statusTime", now);
            }
        }
        return Reply.ok(null);
    }

    /** The user gives up a claim not yet agreed, with a reason. */
    private Reply cancelClaim(Req req) {
        int userId = userId(req.requireUser());
        JsonObject body = req.jsonObject();
        JsonObject claim = body.has("clmId") ? claims.get(num(body, "clmId")) : null;
        if (claim == null || num(claim, "userId") != userId) {
            throw new Fail(NO_CLAIM, "理赔申请不存在");
        }
        String reason = Store.str(body, "reason");
        if (reason == null || reason.trim().isEmpty()) {
            throw new Fail(Reply.INVALID, "请输入取消原因");
        }
        synchronized (claims) {
            if (num(claim, "status") > 2) {
                throw new Fail(CLAIM_WRONGFUL, "理赔申请不符合条件");
            }
            claim.addProperty("status", 5);
            claim.addProperty("statusTime", System.currentTimeMillis());
            claim.addProperty("cancelReason", reason.trim());
        }
        return Reply.ok(null);
    }

    /** The payout of the policy's claim: how much, when, to which shop. */
    private Reply completePay(Req req) {
        JsonObject p = ownPolicy(req, "insId");
        JsonObject claim = claims.first(c -> num(c, "plcId") == num(p, "policyId") && num(c, "status") == 4);
        JsonObject pay = claim == null ? null
                : pays.first(x -> num(x, "clmId") == num(claim, "claimId") && num(x, "status") == 1);
        if (pay == null) {
            throw new Fail(Reply.NOT_FOUND, "没有赔付信息");
        }
        JsonObject r = new JsonObject();
        r.add("money", pay.get("money"));
        r.add("ackTime", pay.get("ackTime"));
        r.add("outletName", pay.get("outletName"));
        return Reply.ok(r);
    }

    // ---- rows ----

    private JsonObject ownPolicy(Req req, String param) {
        return ownPolicy(req, req.intParam(param));
    }

    private JsonObject ownPolicy(Req req, int policyId) {
        int userId = userId(req.requireUser());
        JsonObject p = policies.get(policyId);
        if (p == null || num(p, "userId") != userId) {
            throw new Fail(Reply.NOT_FOUND, "保单不存在");
        }
        return p;
    }

    private JsonObject ownClaim(Req req) {
        int userId = userId(req.requireUser());
        JsonObject claim = claims.get(req.intParam("clmId"));
        if (claim == null || num(claim, "userId") != userId) {
            throw new Fail(NO_CLAIM, "理赔申请不存在");
        }
        return claim;
    }

    /** The device's latest bought policy. */
    private JsonObject boughtPolicyOf(int devId) {
        JsonObject found = null;
        for (JsonObject p : policies.where(p -> num(p, "deviceId") == devId && num(p, "financed") == 1)) {
            found = p;
        }
        return found;
    }

    /** The policy's latest claim that was not cancelled. */
    private JsonObject currentClaim(JsonObject p) {
        JsonObject found = null;
        for (JsonObject c : claims.where(c -> num(c, "plcId") == num(p, "policyId") && num(c, "status") != 5)) {
            found = c;
        }
        return found;
    }

    private static boolean inPeriod(JsonObject p) {
        long now = System.currentTimeMillis();
        return num(p, "financed") == 1 && lng(p, "startTime") <= now && now < lng(p, "endTime");
    }

    private static boolean ended(JsonObject p) {
        return System.currentTimeMillis() >= lng(p, "endTime");
    }

    /** Bought, not ended, and not paid out: the cover is in service. */
    private boolean inService(JsonObject p) {
        return num(p, "financed") == 1 && !ended(p) && !paidOut(p);
    }

    private boolean paidOut(JsonObject p) {
        return claims.first(c -> num(c, "plcId") == num(p, "policyId") && num(c, "status") == 4) != null;
    }

    /** The device's latest located point at or before the time; null when none. */
    private JsonObject latestLoc(int devId, long before) {
        JsonObject found = null;
        for (JsonObject l : locs.where(l -> String.valueOf(devId).equals(Store.str(l, "devId"))
                && lng(l, "time") <= before)) {
            if (found == null || lng(l, "time") >= lng(found, "time")) {
                found = l;
            }
        }
        return found;
    }

    private boolean storedFile(String name) {
        return name != null && !name.isEmpty() && store.file(name) != null;
    }

    /** The text as the QR code shows it: DES with the server's key, in hex. */
    private String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(store.cryptKey.getBytes(StandardCharsets.UTF_8))));
            StringBuilder hex = new StringBuilder();
            for (byte b : cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String join(JsonArray names) {
        StringBuilder s = new StringBuilder();
        if (names != null) {
            for (JsonElement n : names) {
                if (s.length() > 0) {
                    s.append(';');
                }
                s.append(n.getAsString());
            }
        }
        return s.toString();
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static double dblParam(Req req, String name) {
        try {
            return Double.parseDouble(req.param(name));
        } catch (NumberFormatException e) {
            throw new Fail(Reply.INVALID, "bad number in path: " + name + "=" + req.param(name));
        }
    }

    private static JsonElement value(JsonObject row, String key) {
        return row.has(key) ? row.get(key) : JsonNull.INSTANCE;
    }

    private static int num(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? (int) row.get(key).getAsDouble() : 0;
    }

    private static long lng(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsLong() : 0;
    }

    private static double dbl(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsDouble() : 0;
    }

    private static int userId(JsonObject user) {
        return user.get("userId").getAsInt();
    }
}
