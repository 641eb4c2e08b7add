// Stand-in for the app's backend: the device, terminal, statistics and fee endpoints (/app/dev, device fees of /app/user, weather and brands of /app/system).
// Devices are rows of the shared "device" table {devId, imei, name, brand, version, lightStatus,
// ctrlModel, autoStatus, blueId, blueKey} plus what the server keeps of the terminal: userId (the
// owner; none while unbound), defense (1 armed, 0 disarmed), power, online (false: the terminal
// does not answer commands), activated (false: needs the pre-charge), oweFee (yuan owed),
// offerUrl/offerPrice (the device's offer), usageTask. Rides are computed from the terminal's
// reported locations, the shared "loc" rows {devId, lat, lng, speed, direct, time (ms)}.
// Balances are the users' "balance"; payments and charges are "consume" rows, pre-pay orders
// "payorder" rows, paid when the pay service says so (PayNotice).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class DeviceArea implements Area {
    /** The app's codes: device not activated (needs the pre-charge), balance too low. */
    static final String NOT_ACTIVATED = "020013";
    static final String BALANCE_LOW = "020012";
    /** The terminal does not answer (a command cannot be delivered now). */
    static final String TERMINAL_OFFLINE = "021018";
    /** Codes the app does not branch on. */
    static final String NO_DEVICE = "021001";
    static final String ALREADY_BOUND = "021002";

    /** Two reported locations further apart than this belong to different rides. */
    static final long RIDE_GAP_MS = 10 * 60 * 1000;

    private Store store;
    private Table devices;
    private Table locs;
    private Table payOrders;

    @Override
    public void register(Router router, Store store) {
        this.store = store;
        this.devices = store.table("device", "devId");
        this.locs = store.table("loc", "locId");
        this.payOrders = store.table("payorder", "orderId");
        router.on("/app/dev/mgr/list", this::list);
        router.on("/app/dev/mgr/bind/v1/{imei}", this::bind);
        router.on("/app/dev/mgr/unbind/{devId}", this::unbind);
        router.on("/app/dev/mgr/rename/{devId}/{name}", req -> {
            owned(req).addProperty("name", req.param("name"));
            return Reply.ok(null);
        });
        router.on("/app/dev/mgr/updateBrand/{devId}/{brandId}", this::updateBrand);
        router.on("/app/dev/sendCmd", req -> sendCommand(req, true));
        router.on("/app/dev/sendCmd/v1", req -> sendCommand(req, false));
        router.on("/app/dev/checkCoord/{devId}", req -> Reply.ok(hasLocation(owned(req)) ? 0 : 1));
        router.on("/app/dev/updateAutoDefense/{devId}/{status}", req -> {
            owned(req).addProperty("autoStatus", req.intParam("status"));
            return Reply.ok(null);
        });
        router.on("/app/dev/updateDefenseStatus/{devId}/{defense}", this::updateDefense);
        router.on("/app/dev/queryDeviceInfo/{devId}", req -> Reply.ok(info(owned(req))));
        router.on("/app/dev/status/summery/{devId}", this::summary);
        router.on("/app/dev/static/graph/curweek/{devId}", req -> dailyGraph(req, weekStart()));
        router.on("/app/dev/static/graph/curmonth/{devId}", req -> dailyGraph(req, monthStart()));
        router.on("/app/dev/static/graph/curyear/{devId}", this::yearGraph);
        router.on("/app/dev/static/curweek/{devId}", req -> periodFigures(req, weekStart()));
        router.on("/app/dev/static/curmonth/{devId}", req -> periodFigures(req, monthStart()));
        router.on("/app/dev/static/curyear/{devId}", req -> periodFigures(req, yearStart()));
        router.on("/app/dev/queryOfferInfo/{devId}", this::offer);
        router.on("/app/social/findDataUsage/{devId}", this::dataUsage);
        router.on("/app/system/findBrands", req -> Reply.ok(store.table("brand", "brandId").all()));
        router.on("/app/system/findLatestWeather/{cityCode}", this::weather);
        router.on("/app/user/checkDeviceOweFee/{devId}", this::checkOweFee);
        router.on("/app/user/chargeForDevice/{devId}", this::chargeForDevice);
        router.on("/app/user/findConsumeListV1", this::consumeList);
        router.on("/app/alipay/prePay/{devId}", req -> prePay(req, 0));
        router.on("/app/wx/prePay/{devId}", req -> prePay(req, 1));
        router.on("/app/alipay/preNotify/v1", req -> PayNotice.answer(req, payOrders, this::settle));
        router.on(PayNotice.WX_PATH, req -> PayNotice.answer(req, payOrders, this::settle));
    }

    // ---- devices ----

    private Reply list(Req req) {
        int userId = userId(req.requireUser());
        JsonArray result = new JsonArray();
        for (JsonObject row : devices.where(d -> ownedBy(d, userId))) {
            result.add(info(row));
        }
        return Reply.ok(result);
    }

    /** The QR carries the IMEI encrypted with the app's key; the terminal must exist, unbound. */
    private Reply bind(Req req) {
        int userId = userId(req.requireUser());
        String imei = Crypt.decrypt(store.cryptKey, req.param("imei"));
        JsonObject row = imei == null ? null : devices.first(d -> imei.equals(Store.str(d, "imei")));
        if (row == null) {
            throw new Fail(NO_DEVICE, "终端不存在");
        }
        synchronized (devices) {
            if (row.has("userId") && !ownedBy(row, userId)) {
                throw new Fail(ALREADY_BOUND, "终端已被其他用户绑定");
            }
            row.addProperty("userId", userId);
            if (Store.str(row, "name") == null) {
                row.addProperty("name", imei);
            }
        }
        return Reply.ok(info(row));
    }

    private Reply unbind(Req req) {
        JsonObject row = owned(req);
        synchronized (devices) {
            row.remove("userId");
        }
        return Reply.ok(null);
    }

    private Reply updateBrand(Req req) {
        JsonObject row = owned(req);
        JsonObject brand = store.table("brand", "brandId").get(req.intParam("brandId"));
        if (brand == null) {
            throw new Fail(Reply.INVALID, "没有此品牌");
        }
        row.addProperty("brand", text(brand, "brandNameEn") + text(brand, "brandNameZh"));
        return Reply.ok(null);
    }

    /**
     * A terminal command {devId, code}: 1/2 lamp on/off, 3/4 normal/power-saving mode, 5 and 8
     * slope calibration. The newer terminals (sendCmd) tell whether it took effect: lamp 0 done, 1
     * kept until the terminal next connects; calibration 0 done, 3 still waiting for a position.
     */
    private Reply sendCommand(Req req, boolean reportsState) {
        req.requireUser();
        JsonObject body = req.jsonObject();
        JsonObject row = ownedRow(req, body.has("devId") ? body.get("devId").getAsInt() : -1);
        int code = body.has("code") ? body.get("code").getAsInt() : 0;
        boolean online = !row.has("online") || row.get("online").getAsBoolean();
        switch (code) {
            case 1:
            case 2:
                row.addProperty("lightStatus", code == 1 ? 1 : 0);
                return Reply.ok(reportsState ? (online ? 0 : 1) : null);
            case 3:
            case 4:
                row.addProperty("ctrlModel", code == 3 ? 0 : 1);
                return Reply.ok(null);
            case 5:
            case 8:
                if (!online) {
                    throw new Fail(TERMINAL_OFFLINE, "终端不在线");
                }
                return Reply.ok(reportsState ? (hasLocation(row) ? 0 : 3) : null);
            default:
                throw new Fail(Reply.INVALID, "未知指令: " + code);
        }
    }

    private Reply updateDefense(Req req) {
        JsonObject row = owned(req);
        int defense = req.intParam("defense");
        if (defense != 0 && defense != 1) {
            throw new Fail(Reply.INVALID, "设防状态无效");
        }
        if (row.has("online") && !row.get("online").getAsBoolean()) {
            throw new Fail(TERMINAL_OFFLINE, "终端不在线");
        }
        row.addProperty("defense", defense);
        return Reply.ok(null);
    }

    /** The fields of DeviceInfo, as the app reads them. */
    private static JsonObject info(JsonObject row) {
        JsonObject info = new JsonObject();
        for (String key : new String[]{"devId", "imei", "name", "brand", "version", "lightStatus",
                "ctrlModel", "autoStatus", "blueId", "blueKey"}) {
            if (row.has(key)) {
                info.add(key, row.get(key));
            }
        }
        return info;
    }

    // ---- rides and statistics, from the reported locations ----

    /** The week/month/year figures of the home page and the mileage ranking among all devices. */
    private Reply summary(Req req) {
        JsonObject row = tracked(req);
        int devId = row.get("devId").getAsInt();
        long now = System.currentTimeMillis();
        long week = weekStart();
        long lastWeek = week - 7L * 24 * 3600 * 1000;
        Ride thisWeek = ride(devId, week, now);
        Ride previous = ride(devId, lastWeek, week);
        Ride total = ride(devId, 0, now);
        JsonObject s = new JsonObject();
        s.addProperty("power", row.has("power") ? row.get("power").getAsInt() : 0);
        s.addProperty("defense", defense(row));
        s.addProperty("mileWeekly", thisWeek.km);
        s.addProperty("mileWeeklyFactor", change(thisWeek.km, previous.km));
        s.addProperty("spdAvgWeekly", thisWeek.avgSpeed());
        s.addProperty("spdAvgWeeklyFactor", change(thisWeek.avgSpeed(), previous.avgSpeed()));
        s.addProperty("mileTotal", total.km);
        s.addProperty("timeTotal", total.seconds);
        int rank = rank(devId, now);
        s.addProperty("rank", rank);
        s.addProperty("rankFactor", rank(devId, week) - rank);
        s.addProperty("usageTask", row.has("usageTask") ? row.get("usageTask").getAsInt() : 0);
        return Reply.ok(s);
    }

    /** One entry a day (of the week or month so far) with rides. */
    private Reply dailyGraph(Req req, long from) {
        int devId = tracked(req).get("devId").getAsInt();
        JsonArray result = new JsonArray();
        ZoneId zone = ZoneId.systemDefault();
        LocalDate day = Instant.ofEpochMilli(from).atZone(zone).toLocalDate();
        LocalDate today = LocalDate.now(zone);
        for (; !day.isAfter(today); day = day.plusDays(1)) {
            long start = day.atStartOfDay(zone).toInstant().toEpochMilli();
            Ride ride = ride(devId, start, day.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli());
            if (ride.points > 0) {
                JsonObject e = new JsonObject();
                e.addProperty("dailyMile", ride.km);
                e.addProperty("dailyUpMile", 0);
                e.addProperty("dailyTime", ride.seconds);
                e.addProperty("dailyAvgSpeed", ride.avgSpeed());
                e.addProperty("dailyPace", ride.pace());
                e.addProperty("createTime", ride.first);
                result.add(e);
            }
        }
        return Reply.ok(result);
    }

    /** One entry a month of this year with rides. */
    private Reply yearGraph(Req req) {
        int devId = owned(req).get("devId").getAsInt();
        JsonArray result = new JsonArray();
        ZoneId zone = ZoneId.systemDefault();
        LocalDate month = LocalDate.now(zone).withDayOfYear(1);
        for (int i = 0; i < 12; i++, month = month.plusMonths(1)) {
            Ride ride = ride(devId, month.atStartOfDay(zone).toInstant().toEpochMilli(),
                    month.plusMonths(1).atStartOfDay(zone).toInstant().toEpochMilli());
            if (ride.points > 0) {
                JsonObject e = new JsonObject();
                e.addProperty("monthlyMile", ride.km);
                e.addProperty("monthlyUpMile", 0);
                e.addProperty("monthlyTime", ride.seconds);
                e.addProperty("monthlyAvgSpeed", ride.avgSpeed());
                e.addProperty("monthlyPace", ride.pace());
                e.addProperty("createTime", ride.first);
                result.add(e);
            }
        }
        return Reply.ok(result);
    }

    /** Totals of the period so far; the locations hold no height, so no climb or descent. */
    private Reply periodFigures(Req req, long from) {
        int devId = owned(req).get("devId").getAsInt();
        Ride ride = ride(devId, from, System.currentTimeMillis());
        JsonObject r = new JsonObject();
        r.addProperty("totalMile", ride.km);
        r.addProperty("totalTime", ride.seconds);
        r.addProperty("avgSpeed", ride.avgSpeed());
        r.addProperty("pace", ride.pace());
        r.addProperty("upMile", 0);
        r.addProperty("downMile", 0);
        r.addProperty("restTime", ride.restSeconds);
        return Reply.ok(r);
    }

    /** This month's mileage (m) against the average of all devices' (at least of this one). */
    private Reply dataUsage(Req req) {
        int devId = tracked(req).get("devId").getAsInt();
        long from = monthStart();
        long now = System.currentTimeMillis();
        double sum = 0;
        List<JsonObject> all = devices.all();
        for (JsonObject d : all) {
            sum += ride(d.get("devId").getAsInt(), from, now).km;
        }
        JsonObject r = new JsonObject();
        r.addProperty("mileage", Math.round(ride(devId, from, now).km * 1000));
        r.addProperty("avgMileage", Math.round(sum / Math.max(1, all.size()) * 1000));
        return Reply.ok(r);
    }

    private int rank(int devId, long until) {
        double mine = ride(devId, 0, until).km;
        int rank = 1;
        for (JsonObject d : devices.all()) {
            if (d.get("devId").getAsInt() != devId && ride(d.get("devId").getAsInt(), 0, until).km > mine) {
                rank++;
            }
        }
        return rank;
    }

    private boolean hasLocation(JsonObject row) {
        int devId = row.get("devId").getAsInt();
        return locs.first(l -> l.has("devId") && l.get("devId").getAsString().equals(String.valueOf(devId))) != null;
    }

    /** The ride figures of a device's locations in [from, to). */
    private Ride ride(int devId, long from, long to) {
        String id = String.valueOf(devId);
        List<JsonObject> points = new ArrayList<>(locs.where(l -> l.has("devId")
                && l.get("devId").getAsString().equals(id)
                && l.get("time").getAsLong() >= from && l.get("time").getAsLong() < to));
        points.sort(Comparator.comparingLong(l -> l.get("time").getAsLong()));
        Ride ride = new Ride();
        ride.points = points.size();
        for (int i = 0; i < points.size(); i++) {
            JsonObject p = points.get(i);
            if (i == 0) {
                ride.first = p.get("time").getAsLong();
                continue;
            }
            JsonObject q = points.get(i - 1);
            long gap = p.get("time").getAsLong() - q.get("time").getAsLong();
            if (gap > RIDE_GAP_MS) {
                ride.restSeconds += gap / 1000;
                continue;
            }
            ride.seconds += gap / 1000;
            ride.km += distanceKm(q.get("lat").getAsDouble(), q.get("lng").getAsDouble(),
                    p.get("lat").getAsDouble(), p.get("lng").getAsDouble());
        }
        return ride;
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0088 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The change from before to now in percent; 0 with nothing before. */
    private static double change(double now, double before) {
        return before == 0 ? 0 : (now - before) / before * 100;
    }

    private static long weekStart() {
        return ZonedDateTime.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
                .truncatedTo(ChronoUnit.DAYS).toInstant().toEpochMilli();
    }

    private static long monthStart() {
        return ZonedDateTime.now().withDayOfMonth(1).truncatedTo(ChronoUnit.DAYS).toInstant().toEpochMilli();
    }

    private static long yearStart() {
        return ZonedDateTime.now().withDayOfYear(1).truncatedTo(ChronoUnit.DAYS).toInstant().toEpochMilli();
    }

    static class Ride {
        int points;
        long first;
        double km;
        long seconds;
        long restSeconds;

        double avgSpeed() {
            return seconds == 0 ? 0 : km / (seconds / 3600.0);
        }

        /** Minutes per km. */
        double pace() {
            return km == 0 ? 0 : seconds / 60.0 / km;
        }
    }

    // ---- weather ----

    /** The latest report of the city, from the "weather" rows {cityCode, time, ...}; none: null. */
    private Reply weather(Req req) {
        String city = req.param("cityCode");
        JsonObject latest = null;
        for (JsonObject w : store.table("weather", "weatherId").where(w -> city.equals(Store.str(w, "cityCode")))) {
            if (latest == null || time(w) >= time(latest)) {
                latest = w;
            }
        }
        return Reply.ok(latest);
    }

    // ---- fees and payments ----

    /** Not activated: 020013. Otherwise the result is minus the amount owed (0 when none). */
    private Reply checkOweFee(Req req) {
        JsonObject row = owned(req);
        if (!activated(row)) {
            throw new Fail(NOT_ACTIVATED, "设备未激活");
        }
        return Reply.ok(-oweFee(row));
    }

    /** Pays what the device owes from the user's balance. */
    private Reply chargeForDevice(Req req) {
        JsonObject user = req.requireUser();
        JsonObject row = owned(req);
        if (!activated(row)) {
            throw new Fail(NOT_ACTIVATED, "设备未激活");
        }
        synchronized (store.users) {
            int owed = oweFee(row);
            double balance = balance(user);
            if (balance < owed) {
                throw new Fail(BALANCE_LOW, "账户余额不足");
            }
            user.addProperty("balance", balance - owed);
            row.addProperty("oweFee", 0);
            if (owed > 0) {
                consume(userId(user), 1, "设备" + text(row, "name") + "流量费", owed);
            }
        }
        return Reply.ok(null);
    }

    /** {result: {balance, consumes: [{conType, createTime, detail, fee, type}]}}, newest first. */
    private Reply consumeList(Req req) {
        JsonObject user = req.requireUser();
        int userId = userId(user);
        List<JsonObject> rows = store.table("consume", "consumeId").where(c -> c.get("userId").getAsInt() == userId);
        rows.sort(Comparator.comparingLong((JsonObject c) -> c.get("createTime").getAsLong()).reversed());
        JsonArray consumes = new JsonArray();
        for (JsonObject c : rows) {
            JsonObject item = c.deepCopy();
            item.remove("userId");
            item.remove("consumeId");
            consumes.add(item);
        }
        JsonObject result = new JsonObject();
        result.addProperty("balance", balance(user));
        result.add("consumes", consumes);
        return Reply.ok(result);
    }

    /** The device's offer: {offerUrl, offerPrice}; null when it has none. */
    private Reply offer(Req req) {
        JsonObject row = owned(req);
        if (!row.has("offerPrice") && !row.has("offerUrl")) {
            return Reply.ok(null);
        }
        JsonObject r = new JsonObject();
        r.addProperty("offerUrl", text(row, "offerUrl"));
        r.addProperty("offerPrice", row.has("offerPrice") ? row.get("offerPrice").getAsDouble() : 0);
        return Reply.ok(r);
    }

    /**
     * An order for the device's pre-charge (its offer price) or, once activated, what it owes.
     * Alipay gets {fee, out_trade_no, productName, productDetail}, WeChat {nonce_str, prepay_id};
     * the order stays unpaid in "payorder" until the pay service reports it.
     */
    private Reply prePay(Req req, int payType) {
        JsonObject row = owned(req);
        double fee = activated(row) ? oweFee(row)
                : row.has("offerPrice") ? row.get("offerPrice").getAsDouble() : 0;
        if (fee <= 0) {
            throw new Fail(Reply.INVALID, "无需支付");
        }
        JsonObject order = new JsonObject();
        order.add("devId", row.get("devId"));
        order.addProperty("userId", userId(req.requireUser()));
        order.addProperty("fee", fee);
        order.addProperty("payType", payType);
        order.addProperty("status", 0);
        int orderId = payOrders.insert(order);
        String tradeNo = "T" + orderId + "D" + row.get("devId").getAsInt();
        order.addProperty("outTradeNo", tradeNo);
        JsonObject r = new JsonObject();
        if (payType == 0) {
            r.addProperty("fee", fee);
            r.addProperty("out_trade_no", tradeNo);
            r.addProperty("productName", activated(row) ? "设备流量费" : "设备预充值");
            r.addProperty("productDetail", "终端" + text(row, "imei"));
        } else {
            r.addProperty("nonce_str", Long.toHexString(Double.doubleToLongBits(Math.random())));
            order.addProperty("prepayId", "wx" + tradeNo);
            r.add("prepay_id", order.get("prepayId"));
        }
        return Reply.ok(r);
    }

    /** A paid order activates its device, or else pays what the device owes, with its bill row. */
    private void settle(JsonObject order) {
        JsonObject row = devices.get(order.get("devId").getAsInt());
        String detail = "设备" + text(row, "name") + (activated(row) ? "流量费" : "预充值");
        if (activated(row)) {
            row.addProperty("oweFee", 0);
        } else {
            row.addProperty("activated", true);
        }
        consume(order.get("userId").getAsInt(), 1, detail, order.get("fee").getAsDouble());
    }

    private void consume(int userId, int type, String detail, double fee) {
        JsonObject c = new JsonObject();
        c.addProperty("userId", userId);
        c.addProperty("conType", type);
        c.addProperty("type", type);
        c.addProperty("detail", detail);
        c.addProperty("fee", fee);
        c.addProperty("createTime", System.currentTimeMillis());
        store.table("consume", "consumeId").insert(c);
    }

    // ---- helpers ----

    /** The path's device, which must belong to the logged-in user. */
    private JsonObject owned(Req req) {
        req.requireUser();
        return ownedRow(req, req.intParam("devId"));
    }

    /** The path's device for its ride data, which needs the device activated (020013). */
    private JsonObject tracked(Req req) {
        JsonObject row = owned(req);
        if (!activated(row)) {
            throw new Fail(NOT_ACTIVATED, "设备未激活");
        }
        return row;
    }

    private JsonObject ownedRow(Req req, int devId) {
        int userId = userId(req.requireUser());
        JsonObject row = devices.get(devId);
        if (row == null || !ownedBy(row, userId)) {
            throw new Fail(NO_DEVICE, "没有此设备");
        }
        return row;
    }

    private static boolean ownedBy(JsonObject row, int userId) {
        return row.has("userId") && row.get("userId").getAsInt() == userId;
    }

    private static int userId(JsonObject user) {
        return user.get("userId").getAsInt();
    }

    private static int defense(JsonObject row) {
        return row.has("defense") ? row.get("defense").getAsInt() : 1;
    }

    private static boolean activated(JsonObject row) {
        return !row.has("activated") || row.get("activated").getAsBoolean();
    }

    private static int oweFee(JsonObject row) {
        return row.has("oweFee") ? row.get("oweFee").getAsInt() : 0;
    }

    private static double balance(JsonObject user) {
        return user.has("balance") ? user.get("balance").getAsDouble() : 0;
    }

    private static long time(JsonObject row) {
        JsonElement t = row.get("time");
        return t == null ? 0 : t.getAsLong();
    }

    private static String text(JsonObject row, String key) {
        String s = Store.str(row, key);
        return s == null ? "" : s;
    }
}
