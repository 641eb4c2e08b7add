// Stand-in for the app's backend: the endpoints of the older version's personal screens. The older
// screens know a user by account (zh) and read short field names; this area answers them from the
// rows the current version's areas keep as well: users, follows ("attention" {userId, targetId},
// the same rows as the current relation lists), devices ("device", owner userId), their reported
// locations ("loc" {devId, lat, lng, speed, time}), alarms ("rmd" {rmdId, devId, type, time,
// param, info, read}) and brands ("brand"). Its own rows: feels ("feel"), navigation lines
// ("naviline"), collections ("collect" {userId, lx, dxid, bt, tp, sj}), cycling activities
// ("activity" {creator userId, bt, kssj, jssj, jhdd, xljt, xzrs} with sign-ups "activityapply"
// {activityId, userId}), bike shops ("store" {storeId, userId, storeName, location {lat, lng}, xs}),
// location authorizations ("authorize" {userId: who lets, targetId: who may see}) and feedback
// ("feedback").
// A feel (record type 2) or a navigation line shared to the circle (type 4) is one of its
// author's records; records carry who praised them ("praisedBy") and their comments.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PersonalArea implements Area {
    /** The server's codes: no such terminal, a terminal someone has bound already. */
    static final String NO_TERMINAL = "021001";
    static final String ALREADY_BOUND = "021002";
    /** Record types: a feel, a navigation line. */
    static final int FEEL = 2;
    static final int LINE = 4;

    private Store store;
    private Table attention;
    private Table devices;
    private Table feels;
    private Table lines;

    @Override
    public void register(Router router, Store store) {
        this.store = store;
        this.attention = store.table("attention", "attentionId");
        this.devices = store.table("device", "devId");
        this.feels = store.table("feel", "feelId");
        this.lines = store.table("naviline", "id");
        registerPeople(router);
        registerRecords(router);
        registerProfile(router);
        registerTerminals(router);
        registerLists(router);
    }

    // ---- people: search, recommendations, follows, fans, bike friends, following ----

    private void registerPeople(Router router) {
        router.on("/app/social/searchUsers/{text}", req -> {
            int me = id(req.requireUser());
            String text = req.param("text").trim();
            return Reply.ok(persons(store.users.where(u -> id(u) != me && !text.isEmpty()
                    && (contains(u, "account", text) || contains(u, "telephone", text) || contains(u, "nickname", text))), me));
        });
        router.on("/app/social/findRecommendUsers/{city}", req -> {
            int me = id(req.requireUser());
            String city = req.param("city");
            return Reply.ok(persons(store.users.where(u -> id(u) != me && !follows(me, id(u))
                    && (city.isEmpty() || city.equals(Store.str(u, "city")))), me));
        });
        router.on("/app/social/findAttentions/{page}/{size}", req -> {
            int me = id(req.requireUser());
            return Reply.ok(page(persons(store.users.where(u -> follows(me, id(u))), me), req));
        });
        router.on("/app/social/findFans/{page}/{size}", req -> {
            int me = id(req.requireUser());
            return Reply.ok(page(persons(store.users.where(u -> follows(id(u), me)), me), req));
        });
        router.on("/app/social/findBikeFriends/{page}/{size}", req -> {
            int me = id(req.requireUser());
            return Reply.ok(page(persons(store.users.where(u -> follows(me, id(u)) && follows(id(u), me)), me), req));
        });
        router.on("/app/social/addFollow/{account}", req -> {
            int me = id(req.requireUser());
            int target = id(user(req.param("account")));
            if (target == me) {
                throw new Fail(Reply.INVALID, "不能关注自己");
            }
            synchronized (attention) {
                if (!follows(me, target)) {
                    JsonObject row = new JsonObject();
                    row.addProperty("userId", me);
                    row.addProperty("targetId", target);
                    attention.insert(row);
                }
            }
            return Reply.ok(null);
        });
        router.on("/app/social/cancelFollow/{account}", req -> {
            int me = id(req.requireUser());
            int target = id(user(req.param("account")));
            synchronized (attention) {
                for (JsonObject row : attention.where(a -> num(a, "userId") == me && num(a, "targetId") == target)) {
                    attention.remove(num(row, "attentionId"));
                }
            }
            return Reply.ok(null);
        });
        router.on("/app/social/findRanking/{scope}/{period}/{size}", this::ranking);
    }

    /** The older lists' person: account, nickname, head picture, city, gender and follow state. */
    private List<JsonObject> persons(List<JsonObject> users, int me) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject user : users) {
            int id = id(user);
            JsonObject row = new JsonObject();
            row.addProperty("zh", Store.str(user, "account"));
            row.addProperty("nc", text(user, "nickname"));
            row.addProperty("tx", text(user, "headPhoto"));
            row.addProperty("cs", Store.str(user, "city"));
            row.addProperty("wz", text(user, "city"));
            row.addProperty("xb", num(user, "gender"));
            // gz: 0 not followed, 1 following each other, 2 followed by the user only.
            row.addProperty("gz", !follows(me, id) ? 0 : follows(id, me) ? 1 : 2);
            rows.add(row);
        }
        return rows;
    }

    /** The riders by the distance ridden in the period, the longest first, at most size of them. */
    private Reply ranking(Req req) {
        JsonObject meRow = req.requireUser();
        int me = id(meRow);
        long since = periodStart(req.param("period"));
        List<JsonObject> riders;
        if ("friend".equals(req.param("scope"))) {
            riders = store.users.where(u -> id(u) == me || follows(me, id(u)));
        } else {
            String city = Store.str(meRow, "city");
            riders = store.users.where(u -> city == null || city.equals(Store.str(u, "city")));
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject user : riders) {
            JsonObject row = new JsonObject();
            row.addProperty("zh", Store.str(user, "account"));
            row.addProperty("nc", text(user, "nickname"));
            row.addProperty("tx", text(user, "headPhoto"));
            row.addProperty("cs", Store.str(user, "city"));
            row.addProperty("lc", Math.round(metresRidden(id(user), since) / 1000));
            rows.add(row);
        }
        rows.sort(Comparator.comparingLong((JsonObject r) -> r.get("lc").getAsLong()).reversed());
        List<JsonObject> top = rows.subList(0, Math.min(rows.size(), req.intParam("size")));
        for (int i = 0; i < top.size(); i++) {
            top.get(i).addProperty("pm", String.valueOf(i + 1));
        }
        return Reply.ok(top);
    }

    private static long periodStart(String period) {
        LocalDate today = LocalDate.now();
        if ("month".equals(period)) {
            return millis(today.withDayOfMonth(1));
        }
        if ("week".equals(period)) {
            return millis(today.with(TemporalAdjusters.previousOrSame(java.time.DayOfWeek.MONDAY)));
        }
        return 0;
    }

    /** Metres between the reported locations of the user's devices since the time. */
    private double metresRidden(int userId, long since) {
        double metres = 0;
        for (JsonObject device : devices.where(d -> num(d, "userId") == userId)) {
            List<JsonObject> locs = locs(num(device, "devId"), since, Long.MAX_VALUE);
            for (int i = 1; i < locs.size(); i++) {
                metres += distance(locs.get(i - 1), locs.get(i));
            }
        }
        return metres;
    }

    // ---- a user's page and records: feels, shared lines; praise and comments ----

    private void registerRecords(Router router) {
        router.on("/app/social/findPersonDetail/{account}", req -> {
            int me = id(req.requireUser());
            JsonObject user = user(req.param("account"));
            int id = id(user);
            JsonObject info = new JsonObject();
            info.addProperty("nc", text(user, "nickname"));
            info.addProperty("xb", num(user, "gender"));
            info.addProperty("tx", text(user, "headPhoto"));
            info.addProperty("cs", text(user, "city"));
            info.addProperty("gz", attention.where(a -> num(a, "userId") == id).size());
            info.addProperty("fs", attention.where(a -> num(a, "targetId") == id).size());
            info.addProperty("lc", Math.round(metresRidden(id, 0) / 1000));
            // sfgz as the page reads it: 1 the user follows the person, 3 not.
            info.addProperty("sfgz", follows(me, id) ? 1 : 3);
            JsonObject detail = new JsonObject();
            detail.add("info", info);
            detail.add("record", Reply.GSON.toJsonTree(pageOf(records(user, me), 0, 10)));
            return Reply.ok(detail);
        });
        router.on("/app/social/findPersonRecords/{account}/{page}/{size}", req -> {
            int me = id(req.requireUser());
            return Reply.ok(page(records(user(req.param("account")), me), req));
        });
        router.on("/app/social/publishFeel", req -> {
            JsonObject body = req.jsonObject();
            JsonObject feel = new JsonObject();
            feel.addProperty("userId", id(req.requireUser()));
            feel.addProperty("wz", text(body, "wz"));
            feel.addProperty("dd", Store.str(body, "dd"));
            feel.add("tp", body.has("tp") && body.get("tp").isJsonArray() ? body.get("tp") : new JsonArray());
            feel.addProperty("wd", body.has("wd") ? body.get("wd").getAsDouble() : 0);
            feel.addProperty("jd", body.has("jd") ? body.get("jd").getAsDouble() : 0);
            feel.addProperty("sj", System.currentTimeMillis());
            feel.add("praisedBy", new JsonArray());
            feel.add("comments", new JsonArray());
            return Reply.ok(feels.insert(feel));
        });
        router.on("/app/social/praiseRecord/{type}/{id}", req -> praise(req, true));
        router.on("/app/social/cancelPraiseRecord/{type}/{id}", req -> praise(req, false));
        router.on("/app/social/commentRecord/{type}/{id}", req -> {
            int me = id(req.requireUser());
            String content = Store.str(req.jsonObject(), "content");
            if (content == null || content.trim().isEmpty()) {
                throw new Fail(Reply.INVALID, "评论内容为空");
            }
            JsonObject record = record(req);
            JsonObject comment = new JsonObject();
            comment.addProperty("userId", me);
            comment.addProperty("content", content);
            comment.addProperty("time", System.currentTimeMillis());
            synchronized (record) {
                record.getAsJsonArray("comments").add(comment);
            }
            return Reply.ok(null);
        });
    }

    /** The user's records as the viewer sees them, newest first. */
    private List<JsonObject> records(JsonObject user, int viewer) {
        int id = id(user);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject feel : feels.where(f -> num(f, "userId") == id)) {
            JsonObject row = recordRow(user, feel, FEEL, num(feel, "feelId"), viewer);
            row.add("tp", feel.get("tp"));
            rows.add(row);
        }
        for (JsonObject line : lines.where(l -> num(l, "userId") == id && num(l, "sffb") == 0)) {
            JsonObject row = recordRow(user, line, LINE, num(line, "id"), viewer);
            JsonArray pictures = new JsonArray();
            if (Store.str(line, "tp") != null) {
                pictures.add(Store.str(line, "tp"));
            }
            row.add("tp", pictures);
            rows.add(row);
        }
        rows.sort(Comparator.comparingLong((JsonObject r) -> r.get("sj").getAsLong()).reversed());
        return rows;
    }

    private JsonObject recordRow(JsonObject user, JsonObject source, int type, int id, int viewer) {
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.addProperty("sjlx", type);
        row.addProperty("zh", Store.str(user, "account"));
        row.addProperty("nc", text(user, "nickname"));
        row.addProperty("tx", text(user, "headPhoto"));
        row.addProperty("xb", num(user, "gender"));
        row.addProperty("wz", text(source, "wz"));
        row.addProperty("dd", Store.str(source, "dd"));
        row.addProperty("sj", source.get("sj").getAsLong());
        row.addProperty("wd", source.has("wd") ? source.get("wd").getAsDouble() : 0);
        row.addProperty("jd", source.has("jd") ? source.get("jd").getAsDouble() : 0);
        JsonArray praisedBy = source.has("praisedBy") ? source.getAsJsonArray("praisedBy") : new JsonArray();
        row.addProperty("dzgs", praisedBy.size());
        row.addProperty("sfdz", contains(praisedBy, viewer) ? 1 : 0);
        row.addProperty("plgs", source.has("comments") ? source.getAsJsonArray("comments").size() : 0);
        return row;
    }

    private Reply praise(Req req, boolean on) {
        int me = id(req.requireUser());
        JsonObject record = record(req);
        synchronized (record) {
            if (!record.has("praisedBy")) {
                record.add("praisedBy", new JsonArray());
            }
            JsonArray praisedBy = record.getAsJsonArray("praisedBy");
            boolean praised = contains(praisedBy, me);
            if (on && praised) {
                throw new Fail(Reply.INVALID, "已经赞过了");
            }
            if (on) {
                praisedBy.add(me);
            } else {
                for (int i = praisedBy.size() - 1; i >= 0; i--) {
                    if (praisedBy.get(i).getAsInt() == me) {
                        praisedBy.remove(i);
                    }
                }
            }
        }
        return Reply.ok(null);
    }

    /** The feel or shared line of the path's type and id. */
    private JsonObject record(Req req) {
        int type = req.intParam("type");
        JsonObject record = type == FEEL ? feels.get(req.intParam("id")) : type == LINE ? lines.get(req.intParam("id")) : null;
        if (record == null) {
            throw new Fail(Reply.NOT_FOUND, "记录不存在");
        }
        if (!record.has("comments")) {
            record.add("comments", new JsonArray());
        }
        return record;
    }

    // ---- the user's own profile ----

    private void registerProfile(Router router) {
        router.on("/app/user/findPersonalInfo/{account}", req -> {
            req.requireUser();
            JsonObject user = user(req.param("account"));
            JsonObject info = new JsonObject();
            info.addProperty("account", Store.str(user, "account"));
            info.addProperty("nickname", text(user, "nickname"));
            String birthday = user.has("birth") && !user.get("birth").isJsonNull()
                    ? Instant.ofEpochMilli(user.get("birth").getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate().toString()
                    : null;
            info.addProperty("birthday", birthday);
            info.addProperty("phone", Store.str(user, "telephone"));
            info.addProperty("emergencyCall", Store.str(user, "emergencyCall"));
            info.addProperty("gender", num(user, "gender"));
            info.addProperty("emial", Store.str(user, "email"));
            info.addProperty("city", Store.str(user, "city"));
            info.addProperty("iconUri", text(user, "headPhoto"));
            return Reply.ok(info);
        });
        router.on("/app/user/updatePersonalInfo", req -> {
            JsonObject user = req.requireUser();
            JsonObject body = req.jsonObject();
            String nickname = Store.str(body, "nickname");
            if (nickname == null || nickname.trim().isEmpty()) {
                throw new Fail(Reply.INVALID, "昵称不能为空");
            }
            Long birth = null;
            String birthday = Store.str(body, "birthday");
            if (birthday != null && !birthday.isEmpty()) {
                try {
                    birth = millis(LocalDate.parse(birthday, DateTimeFormatter.ofPattern("yyyy-M-d")));
                } catch (RuntimeException e) {
                    throw new Fail(Reply.INVALID, "生日格式不对");
                }
            }
            synchronized (store.users) {
                user.addProperty("nickname", nickname);
                if (birth != null) {
                    user.addProperty("birth", birth);
                }
                copy(body, "phone", user, "telephone");
                copy(body, "emergencyCall", user, "emergencyCall");
                copy(body, "emial", user, "email");
                copy(body, "city", user, "city");
                user.addProperty("gender", num(body, "gender"));
                user.addProperty("updateTime", System.currentTimeMillis());
            }
            return Reply.ok(null);
        });
        router.on("/app/user/updatePersonalIcon/{name}", req -> {
            JsonObject user = req.requireUser();
            if (store.file(req.param("name")) == null) {
                throw new Fail(Reply.INVALID, "没有此图片");
            }
            synchronized (store.users) {
                user.addProperty("headPhoto", req.param("name"));
                user.addProperty("updateTime", System.currentTimeMillis());
            }
            return Reply.ok(null);
        });
        router.on("/app/user/updatePassword", req -> {
            JsonObject user = req.requireUser();
            String cipher = Store.str(req.jsonObject(), "password");
            String password = cipher == null ? null : Crypt.decrypt(store.cryptKey, cipher);
            if (password == null || password.length() < 6) {
                throw new Fail(Reply.INVALID, "密码无效");
            }
            synchronized (store.users) {
                user.addProperty("password", password);
            }
            return Reply.ok(null);
        });
        router.on("/app/system/submitFeedback", req -> {
            JsonObject body = req.jsonObject();
            String content = Store.str(body, "content");
            if (content == null || content.trim().isEmpty()) {
                throw new Fail(Reply.INVALID, "意见为空");
            }
            JsonObject row = new JsonObject();
            row.addProperty("userId", id(req.requireUser()));
            row.addProperty("content", content);
            row.addProperty("version", Store.str(body, "version"));
            row.addProperty("time", System.currentTimeMillis());
            return Reply.ok(store.table("feedback", "feedbackId").insert(row));
        });
    }

    // ---- terminals: bound ones, binding, names and brands, month task, tracks, alarms, authorizations ----

    private void registerTerminals(Router router) {
        router.on("/app/dev/mgr/findTerminals", req -> {
            JsonObject me = req.requireUser();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject device : devices.where(d -> num(d, "userId") == id(me))) {
                rows.add(terminal(device, me));
            }
            return Reply.ok(rows);
        });
        router.on("/app/dev/mgr/bindTerminal/{serial}", req -> {
            JsonObject me = req.requireUser();
            String serial = req.param("serial");
            JsonObject device = devices.first(d -> serial.equals(Store.str(d, "imei")));
            if (device == null) {
                throw new Fail(NO_TERMINAL, "终端不存在");
            }
            synchronized (devices) {
                if (device.has("userId") && !device.get("userId").isJsonNull()) {
                    throw new Fail(ALREADY_BOUND, "终端已被绑定");
                }
                device.addProperty("userId", id(me));
                if (Store.str(device, "name") == null) {
                    device.addProperty("name", serial);
                }
            }
            return Reply.ok(terminal(device, me));
        });
        router.on("/app/dev/mgr/unbindTerminal/{serial}", req -> {
            JsonObject device = ownedTerminal(req);
            synchronized (devices) {
                device.remove("userId");
            }
            return Reply.ok(null);
        });
        router.on("/app/dev/mgr/renameTerminal/{serial}/{name}", req -> {
            JsonObject device = ownedTerminal(req);
            synchronized (devices) {
                device.addProperty("name", req.param("name"));
            }
            return Reply.ok(null);
        });
        router.on("/app/dev/mgr/updateTerminalBrand/{serial}/{brand}", req -> {
            JsonObject device = ownedTerminal(req);
            synchronized (devices) {
                device.addProperty("brand", req.param("brand"));
            }
            return Reply.ok(null);
        });
        router.on("/app/system/findTerminalBrands", req -> {
            List<String> names = new ArrayList<>();
            for (JsonObject brand : store.table("brand", "brandId").all()) {
                names.add(text(brand, "brandNameEn") + text(brand, "brandNameZh"));
            }
            return Reply.ok(names);
        });
        router.on("/app/dev/findMonthTask/{serial}", this::monthTask);
        router.on("/app/dev/track/findTrack/{devId}/{date}", req -> {
            JsonObject device = devices.get(req.intParam("devId"));
            if (device == null || num(device, "userId") != id(req.requireUser())) {
                throw new Fail(Reply.INVALID, "没有此设备");
            }
            LocalDate day;
            try {
                day = LocalDate.parse(req.param("date"));
            } catch (RuntimeException e) {
                throw new Fail(Reply.INVALID, "日期无效");
            }
            List<JsonObject> points = new ArrayList<>();
            for (JsonObject loc : locs(num(device, "devId"), millis(day), millis(day.plusDays(1)))) {
                JsonObject point = new JsonObject();
                point.addProperty("wd", loc.get("lat").getAsDouble());
                point.addProperty("jd", loc.get("lng").getAsDouble());
                point.addProperty("sd", loc.has("speed") ? loc.get("speed").getAsDouble() : 0);
                points.add(point);
            }
            return Reply.ok(points);
        });
        router.on("/app/dev/rmd/findWarnList/{page}", this::warnings);
        router.on("/app/dev/rmd/checkWarn/{id}", req -> {
            int me = id(req.requireUser());
            JsonObject rmd = store.table("rmd", "rmdId").get(req.intParam("id"));
            if (rmd == null || num(devices.get(num(rmd, "devId")), "userId") != me) {
                throw new Fail(Reply.NOT_FOUND, "没有此报警");
            }
            synchronized (rmd) {
                rmd.addProperty("read", true);
            }
            return Reply.ok(null);
        });
        Table grants = store.table("authorize", "authId");
        router.on("/app/dev/auth/findAuthToMe/{page}/{size}", req -> {
            int me = id(req.requireUser());
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject grant : grants.where(g -> num(g, "targetId") == me)) {
                JsonObject granter = store.users.get(num(grant, "userId"));
                JsonObject row = authRow(granter);
                JsonObject last = lastLoc(num(granter, "userId"));
                row.addProperty("wd", last == null ? 0 : last.get("lat").getAsDouble());
                row.addProperty("jd", last == null ? 0 : last.get("lng").getAsDouble());
                rows.add(row);
            }
            return Reply.ok(page(rows, req));
        });
        router.on("/app/dev/auth/findAuthByMe/{page}/{size}", req -> {
            int me = id(req.requireUser());
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject grant : grants.where(g -> num(g, "userId") == me)) {
                rows.add(authRow(store.users.get(num(grant, "targetId"))));
            }
            return Reply.ok(page(rows, req));
        });
        router.on("/app/dev/auth/cancelAuth/{account}", req -> {
            int me = id(req.requireUser());
            int target = id(user(req.param("account")));
            synchronized (grants) {
                for (JsonObject grant : grants.where(g -> num(g, "userId") == me && num(g, "targetId") == target)) {
                    grants.remove(num(grant, "authId"));
                }
            }
            return Reply.ok(null);
        });
    }

    /** A bound terminal as the terminal list reads it. */
    private static JsonObject terminal(JsonObject device, JsonObject owner) {
        JsonObject row = new JsonObject();
        row.addProperty("account", Store.str(owner, "account"));
        row.addProperty("zdid", Store.str(device, "imei"));
        row.addProperty("zdmc", Store.str(device, "name"));
        row.addProperty("clpp", Store.str(device, "brand"));
        return row;
    }

    /** The caller's device of the path's serial number (its IMEI). */
    private JsonObject ownedTerminal(Req req) {
        int me = id(req.requireUser());
        String serial = req.param("serial");
        JsonObject device = devices.first(d -> serial.equals(Store.str(d, "imei")) && num(d, "userId") == me);
        if (device == null) {
            throw new Fail(NO_TERMINAL, "您没有绑定此终端");
        }
        return device;
    }

    /**
     * The bike's month: km ridden since the month began, its goal (the device's monthGoal, km),
     * the fees charged for it this month (its "consume" rows, in fen) and the owner's balance.
     */
    private Reply monthTask(Req req) {
        JsonObject me = req.requireUser();
        JsonObject device = ownedTerminal(req);
        int devId = num(device, "devId");
        long since = millis(LocalDate.now().withDayOfMonth(1));
        List<JsonObject> locs = locs(devId, since, Long.MAX_VALUE);
        double metres = 0;
        for (int i = 1; i < locs.size(); i++) {
            metres += distance(locs.get(i - 1), locs.get(i));
        }
        double fees = 0;
        for (JsonObject consume : store.table("consume", "consumeId").where(
                c -> num(c, "devId") == devId && c.has("createTime") && c.get("createTime").getAsLong() >= since)) {
            fees += consume.has("fee") ? Math.abs(consume.get("fee").getAsDouble()) : 0;
        }
        JsonObject task = new JsonObject();
        task.addProperty("lc", (int) (metres / 1000));
        task.addProperty("mb", num(device, "monthGoal"));
        task.addProperty("jfje", Math.round(fees * 100));
        task.addProperty("ye", me.has("balance") ? me.get("balance").getAsDouble() : 0);
        return Reply.ok(task);
    }

    /** The alarms of the caller's devices, newest first: all of them for page -1, else 20 a page. */
    private Reply warnings(Req req) {
        int me = id(req.requireUser());
        List<JsonObject> alarms = store.table("rmd", "rmdId").where(r -> num(devices.get(num(r, "devId")), "userId") == me);
        alarms.sort(Comparator.comparingLong((JsonObject r) -> r.get("time").getAsLong()).reversed());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject rmd : alarms) {
            JsonObject device = devices.get(num(rmd, "devId"));
            JsonObject row = new JsonObject();
            row.addProperty("id", num(rmd, "rmdId"));
            row.addProperty("ck", rmd.has("read") && rmd.get("read").getAsBoolean() ? 1 : 0);
            row.addProperty("zdmc", Store.str(device, "name"));
            row.addProperty("zdid", Store.str(device, "imei"));
            long time = rmd.get("time").getAsLong();
            row.addProperty("sj", time);
            JsonObject at = lastLocBefore(num(device, "devId"), time);
            row.addProperty("wd", at == null ? 0 : at.get("lat").getAsDouble());
            row.addProperty("jd", at == null ? 0 : at.get("lng").getAsDouble());
            row.addProperty("dl", num(rmd, "type") == 2 ? num(rmd, "param") : num(device, "power"));
            rows.add(row);
        }
        int page = req.intParam("page");
        return Reply.ok(page < 0 ? rows : pageOf(rows, page, 20));
    }

    private JsonObject authRow(JsonObject user) {
        JsonObject row = new JsonObject();
        row.addProperty("zh", Store.str(user, "account"));
        row.addProperty("nc", text(user, "nickname"));
        row.addProperty("tx", text(user, "headPhoto"));
        return row;
    }

    /** The latest reported location of the user's devices. */
    private JsonObject lastLoc(int userId) {
        JsonObject last = null;
        for (JsonObject device : devices.where(d -> num(d, "userId") == userId)) {
            JsonObject loc = lastLocBefore(num(device, "devId"), Long.MAX_VALUE);
            if (loc != null && (last == null || loc.get("time").getAsLong() > last.get("time").getAsLong())) {
                last = loc;
            }
        }
        return last;
    }

    private JsonObject lastLocBefore(int devId, long time) {
        List<JsonObject> locs = locs(devId, 0, time == Long.MAX_VALUE ? time : time + 1);
        return locs.isEmpty() ? null : locs.get(locs.size() - 1);
    }

    // ---- lists: navigation lines, collections, activities, bike shops ----

    private void registerLists(Router router) {
        router.on("/app/route/saveNaviLine", req -> {
            JsonObject body = req.jsonObject();
            if (!body.has("zb") || !body.get("zb").isJsonArray() || body.getAsJsonArray("zb").size() < 2) {
                throw new Fail(Reply.INVALID, "路线没有起点和终点");
            }
            JsonObject line = body.deepCopy();
            line.remove("id");
            line.addProperty("userId", id(req.requireUser()));
            line.addProperty("sj", System.currentTimeMillis());
            line.add("praisedBy", new JsonArray());
            line.add("comments", new JsonArray());
            return Reply.ok(lines.insert(line));
        });
        router.on("/app/route/findNaviLines/{city}/{lat}/{lng}/{lastId}/{size}", req -> {
            req.requireUser();
            String city = req.param("city");
            int lastId = req.intParam("lastId");
            List<JsonObject> found = lines.where(l -> num(l, "sffb") == 0 && city.equals(Store.str(l, "cs"))
                    && (lastId <= 0 || num(l, "id") < lastId));
            found.sort(Comparator.comparingInt((JsonObject l) -> num(l, "id")).reversed());
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject line : pageOf(found, 0, req.intParam("size"))) {
                JsonObject row = new JsonObject();
                row.addProperty("id", num(line, "id"));
                row.addProperty("jl", num(line, "jl"));
                row.addProperty("ksdd", Store.str(line, "ksdd"));
                row.addProperty("sj", line.get("sj").getAsLong());
                row.addProperty("tp", Store.str(line, "tp"));
                row.addProperty("wz", Store.str(line, "wz"));
                rows.add(row);
            }
            return Reply.ok(rows);
        });
        router.on("/app/route/findNaviLine/{id}", req -> {
            int me = id(req.requireUser());
            JsonObject line = lines.get(req.intParam("id"));
            if (line == null || (num(line, "sffb") != 0 && num(line, "userId") != me)) {
                throw new Fail(Reply.NOT_FOUND, "路线不存在");
            }
            JsonObject shown = line.deepCopy();
            shown.remove("userId");
            shown.remove("praisedBy");
            shown.remove("comments");
            shown.addProperty("zh", Store.str(store.users.get(num(line, "userId")), "account"));
            return Reply.ok(shown);
        });
        Table collects = store.table("collect", "collectId");
        router.on("/app/collect/findMyCollects/{page}/{size}", req -> {
            int me = id(req.requireUser());
            List<JsonObject> mine = collects.where(c -> num(c, "userId") == me);
            mine.sort(Comparator.comparingLong((JsonObject c) -> c.get("sj").getAsLong()).reversed());
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject collect : mine) {
                JsonObject row = collect.deepCopy();
                row.remove("userId");
                row.remove("collectId");
                row.addProperty("id", num(collect, "collectId"));
                rows.add(row);
            }
            return Reply.ok(page(rows, req));
        });
        router.on("/app/collect/deleteCollect/{id}", req -> {
            int me = id(req.requireUser());
            JsonObject collect = collects.get(req.intParam("id"));
            if (collect == null || num(collect, "userId") != me) {
                throw new Fail(Reply.NOT_FOUND, "收藏不存在");
            }
            collects.remove(req.intParam("id"));
            return Reply.ok(null);
        });
        Table activities = store.table("activity", "id");
        Table applies = store.table("activityapply", "applyId");
        router.on("/app/activity/findJoinedActivities/{page}/{size}", req -> {
            int me = id(req.requireUser());
            return Reply.ok(page(activityRows(activities.where(a -> applies.first(
                    p -> num(p, "activityId") == num(a, "id") && num(p, "userId") == me) != null), applies), req));
        });
        router.on("/app/activity/findCreatedActivities/{page}/{size}", req -> {
            int me = id(req.requireUser());
            return Reply.ok(page(activityRows(activities.where(a -> num(a, "userId") == me), applies), req));
        });
        Table shops = store.table("store", "storeId");
        router.on("/app/store/queryMyStores/{page}/{size}", req -> {
            int me = id(req.requireUser());
            List<JsonObject> mine = shops.where(s -> num(s, "userId") == me);
            mine.sort(Comparator.comparingInt((JsonObject s) -> num(s, "storeId")).reversed());
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject shop : page(mine, req)) {
                JsonObject location = shop.has("location") ? shop.getAsJsonObject("location") : new JsonObject();
                JsonObject row = new JsonObject();
                row.addProperty("id", num(shop, "storeId"));
                row.addProperty("mc", Store.str(shop, "storeName"));
                row.addProperty("wd", location.has("lat") ? location.get("lat").getAsDouble() : 0);
                row.addProperty("jd", location.has("lng") ? location.get("lng").getAsDouble() : 0);
                row.addProperty("xs", num(shop, "xs"));
                rows.add(row);
            }
            return Reply.ok(rows);
        });
        router.on("/app/store/delete/{id}", req -> {
            int me = id(req.requireUser());
            JsonObject shop = shops.get(req.intParam("id"));
            if (shop == null || num(shop, "userId") != me) {
                throw new Fail(Reply.NOT_FOUND, "车店不存在");
            }
            shops.remove(req.intParam("id"));
            return Reply.ok(null);
        });
    }

    /** Activities as the lists read them, the newest first, with their sign-up counts. */
    private static List<JsonObject> activityRows(List<JsonObject> found, Table applies) {
        found.sort(Comparator.comparingInt((JsonObject a) -> num(a, "id")).reversed());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject activity : found) {
            JsonObject row = new JsonObject();
            int id = num(activity, "id");
            row.addProperty("id", id);
            for (String key : new String[] {"bt", "kssj", "jssj", "jhdd", "xljt"}) {
                row.addProperty(key, Store.str(activity, key));
            }
            row.addProperty("xzrs", num(activity, "xzrs"));
            row.addProperty("bmrs", applies.where(p -> num(p, "activityId") == id).size());
            rows.add(row);
        }
        return rows;
    }

    // ---- helpers ----

    private JsonObject user(String account) {
        JsonObject user = store.userByAccount(account);
        if (user == null) {
            throw new Fail(Reply.INVALID, "没有此用户");
        }
        return user;
    }

    private boolean follows(int userId, int targetId) {
        return attention.first(a -> num(a, "userId") == userId && num(a, "targetId") == targetId) != null;
    }

    /** The device's reported locations in [from, to), oldest first. */
    private List<JsonObject> locs(int devId, long from, long to) {
        List<JsonObject> found = store.table("loc", "locId").where(l -> num(l, "devId") == devId
                && l.get("time").getAsLong() >= from && l.get("time").getAsLong() < to);
        found.sort(Comparator.comparingLong(l -> l.get("time").getAsLong()));
        return found;
    }

    private static double distance(JsonObject a, JsonObject b) {
        double lat1 = Math.toRadians(a.get("lat").getAsDouble());
        double lat2 = Math.toRadians(b.get("lat").getAsDouble());
        double dLng = Math.toRadians(b.get("lng").getAsDouble() - a.get("lng").getAsDouble());
        double h = Math.sin((lat2 - lat1) / 2) * Math.sin((lat2 - lat1) / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static long millis(LocalDate day) {
        return day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static <T> List<T> page(List<T> rows, Req req) {
        return pageOf(rows, req.intParam("page"), req.intParam("size"));
    }

    private static <T> List<T> pageOf(List<T> rows, int page, int size) {
        int from = Math.max(0, page) * size;
        return from >= rows.size() ? new ArrayList<T>() : new ArrayList<T>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    private static int id(JsonObject user) {
        return num(user, "userId");
    }

    /** A whole-number field; 0 when the row or the field is missing. */
    private static int num(JsonObject row, String key) {
        if (row == null || !row.has(key) || row.get(key).isJsonNull()) {
            return 0;
        }
        JsonElement value = row.get(key);
        try {
            return value.getAsInt();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String text(JsonObject row, String key) {
        String value = Store.str(row, key);
        return value == null ? "" : value;
    }

    private static boolean contains(JsonObject row, String key, String part) {
        String value = Store.str(row, key);
        return value != null && value.contains(part);
    }

    private static boolean contains(JsonArray ids, int id) {
        for (JsonElement each : ids) {
            if (each.getAsInt() == id) {
                return true;
            }
        }
        return false;
    }

    private static void copy(JsonObject from, String key, JsonObject to, String toKey) {
        if (from.has(key) && !from.get(key).isJsonNull()) {
            to.add(toKey, from.get(key));
        }
    }
}
