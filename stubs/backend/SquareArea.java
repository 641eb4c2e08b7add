// Stand-in for the app's backend: the endpoints of the older version's square, new-things and
// record screens. Their paths are not in the app's code; they follow its naming of the
// neighbouring paths. The older screens know a user by account (zh) and read short field names.
// Rows kept: cycling activities ("activity" {userId: the organiser, the form's fields bt, bq,
// kssj, jssj ("yyyy-MM-dd HH:mm"), jhdd, jhjd, jhwd, xljs, xljt, lxr, lxdh, hdfy, clyq, bbzb,
// nlyq, xzrs, hdjs {wz, tp, tpgs}, cjrdz, cjrjd, cjrwd, cs; hdzt 1 published, 3 ended, 4
// cancelled}, shown as 2 from its start while published) with sign-ups ("activityapply"
// {activityId, userId, sj}); landmarks ("mark" {userId, mc, bq, nr, wz, cs, jd, wd, tp}). The bike
// shops are the current version's ("store" {storeId, storeName, address, status (1 certified),
// telephone, workTime, description, descImages, location {lat, lng}}), read in the older shape
// (id, mc, wz, dh, yysj, nr, pic_array, wd, jd; xs, the stars, none given); a shop the older form
// publishes is one of them, uncertified, with its publisher (userId) and licence pictures (dzxx).
// Their comments, and the
// comments of the feels ("feel"), are kept in the row ("comments" [{commentId, userId, content,
// time}]); a feel's praise is its "praisedBy" user ids. Collections ("collect" {userId, lx,
// dxid, bt, tp, sj}) and location grants ("authorize" {userId: who lets, targetId: who may see})
// are the rows the personal screens list. Signing up for an activity reminds its organiser, and
// cancelling it reminds the riders signed up: activity reminders ("actmsg" {userId: to whom,
// hdid, hdmc, kssj (ms), txlx 1 signed up / 2 cancelled, ldzh, ldnc: the organiser, dzzh, dznc,
// tx: who did it, tp: the activity's first picture, sj}). Devices' reported locations are the
// shared "loc" rows {devId, lat, lng, speed, time}; devices are "device" {devId, userId}.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class SquareArea implements Area {
    /** Object types, as the older screens number them. */
    static final int FEEL = 2;
    static final int MARK = 3;
    static final int ACTIVITY = 5;
    static final int STORE = 9;
    /** Activity states. */
    static final int PUBLISHED = 1;
    static final int STARTED = 2;
    static final int ENDED = 3;
    static final int CANCELLED = 4;
    /** Reminder types. */
    static final int SIGNED_UP = 1;
    static final int ACTIVITY_CANCELLED = 2;
    /** "Near" in the filters and the nearby search, in kilometres. */
    static final double NEAR_KM = 50;
    static final double NEARBY_KM = 20;
    static final int NEARBY_MAX = 50;
    static final DateTimeFormatter MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private Store store;
    private Table activities;
    private Table applies;
    private Table marks;
    private Table shops;
    private Table collects;

    @Override
    public void register(Router router, Store store) {
        this.store = store;
        activities = store.table("activity", "id");
        applies = store.table("activityapply", "applyId");
        marks = store.table("mark", "id");
        shops = store.table("store", "storeId");
        collects = store.table("collect", "collectId");
        registerActivities(router);
        registerMarks(router);
        registerShops(router);
        registerComments(router);
        registerOthers(router);
    }

    // ---- cycling activities ----

    private void registerActivities(Router router) {
        router.on("/app/activity/publishActivity", req -> {
            JsonObject me = req.requireUser();
            JsonObject body = req.jsonObject();
            for (String key : new String[] {"bt", "bq", "kssj", "jssj", "jhdd", "lxr", "lxdh"}) {
                if (blank(body, key)) {
                    throw new Fail(Reply.INVALID, "活动信息不完整：" + key);
                }
            }
            LocalDateTime start = time(Store.str(body, "kssj"));
            LocalDateTime end = time(Store.str(body, "jssj"));
            if (start == null || end == null || !start.isBefore(end)) {
                throw new Fail(Reply.INVALID, "活动时间无效");
            }
            JsonObject row = body.deepCopy();
            row.remove("id");
            row.addProperty("userId", id(me));
            row.addProperty("hdzt", PUBLISHED);
            row.addProperty("sj", System.currentTimeMillis());
            row.add("comments", new JsonArray());
            return Reply.ok(activities.insert(row));
        });
        router.on("/app/activity/findActivities", this::findActivities);
        router.on("/app/activity/findActivity/{id}", req -> {
            JsonObject me = req.requireUser();
            JsonObject row = activity(req);
            synchronized (row) {
                return Reply.ok(activityDetail(row, id(me)));
            }
        });
        router.on("/app/activity/apply/{id}", this::apply);
        router.on("/app/activity/cancelApply/{id}", req -> {
            int me = id(req.requireUser());
            JsonObject row = activity(req);
            synchronized (applies) {
                JsonObject mine = applies.first(a -> num(a, "activityId") == num(row, "id") && num(a, "userId") == me);
                if (mine == null) {
                    throw new Fail(Reply.INVALID, "未报名");
                }
                applies.remove(num(mine, "applyId"));
            }
            return Reply.ok(null);
        });
        router.on("/app/activity/cancelActivity/{id}", this::cancelActivity);
        router.on("/app/activity/endActivity/{id}", req -> {
            JsonObject row = ownActivity(req);
            synchronized (row) {
                if (state(row) != STARTED) {
                    throw new Fail(Reply.INVALID, "活动未在进行中");
                }
                row.addProperty("hdzt", ENDED);
            }
            return Reply.ok(null);
        });
        router.on("/app/activity/findApplicants/{id}/{page}/{size}", req -> {
            req.requireUser();
            JsonObject row = activity(req);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject apply : applies.where(a -> num(a, "activityId") == num(row, "id"))) {
                JsonObject user = store.users.get(num(apply, "userId"));
                JsonObject person = person(user);
                person.addProperty("wz", text(user, "city"));
                person.addProperty("sj", longOf(apply, "sj"));
                rows.add(person);
            }
            return Reply.ok(page(rows, req.intParam("page"), req.intParam("size")));
        });
        router.on("/app/activity/findTeamMates/{id}", req -> {
            int me = id(req.requireUser());
            JsonObject row = activity(req);
            List<Integer> riders = riders(row);
            if (!riders.contains(me)) {
                throw new Fail(Reply.INVALID, "未报名，无法查看");
            }
            List<JsonObject> mates = new ArrayList<>();
            for (int userId : riders) {
                JsonObject last = lastLocation(userId);
                if (last == null) {
                    continue;
                }
                JsonObject mate = person(store.users.get(userId));
                mate.addProperty("wd", dbl(last, "lat"));
                mate.addProperty("jd", dbl(last, "lng"));
                double km = km(dbl(row, "jhwd"), dbl(row, "jhjd"), dbl(last, "lat"), dbl(last, "lng"));
                mate.addProperty("jl", Math.round(km * 10) / 10.0);
                mates.add(mate);
            }
            return Reply.ok(mates);
        });
    }

    /** A page of activities after lastId, newest first, as the list's filter says. */
    private Reply findActivities(Req req) {
        req.requireUser();
        JsonObject filter = req.jsonObject();
        int lastId = num(filter, "lastId");
        int size = num(filter, "size") > 0 ? num(filter, "size") : 10;
        int time = num(filter, "sj");
        String tag = Store.str(filter, "bq");
        String city = Store.str(filter, "cs");
        int place = num(filter, "dd");
        double lat = dbl(filter, "wd");
        double lng = dbl(filter, "jd");
        LocalDate today = LocalDate.now();
        List<JsonObject> found = activities.where(a -> {
            if (lastId > 0 && num(a, "id") >= lastId) {
                return false;
            }
            LocalDateTime start = time(Store.str(a, "kssj"));
            LocalDate day = start == null ? null : start.toLocalDate();
            if ((time == 1 && !today.equals(day)) || (time == 2 && !today.plusDays(1).equals(day))
                    || (time == 3 && (day == null || day.isBefore(today) || day.isAfter(today.plusDays(7))))) {
                return false;
            }
            if (tag != null && !tag.isEmpty() && (Store.str(a, "bq") == null || !Store.str(a, "bq").contains(tag))) {
                return false;
            }
            if (city != null && !city.isEmpty() && Store.str(a, "cs") != null && !Store.str(a, "cs").isEmpty()
                    && !city.equals(Store.str(a, "cs"))) {
                return false;
            }
            if (place == 1) {
                return km(lat, lng, dbl(a, "cjrwd"), dbl(a, "cjrjd")) <= NEAR_KM;
            }
            if (place == 2) {
                return km(lat, lng, dbl(a, "jhwd"), dbl(a, "jhjd")) <= NEAR_KM;
            }
            return true;
        });
        found.sort(Comparator.comparingInt((JsonObject a) -> num(a, "id")).reversed());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject activity : found.subList(0, Math.min(size, found.size()))) {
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
        return Reply.ok(rows);
    }

    /** The activity as its detail reads it, for the user: bmzt 0 the organiser, 1 signed up, -1 not. */
    private JsonObject activityDetail(JsonObject row, int me) {
        JsonObject detail = new JsonObject();
        int id = num(row, "id");
        detail.addProperty("id", id);
        for (String key : new String[] {"bt", "bq", "kssj", "jssj", "jhdd", "xljs", "xljt", "lxr", "lxdh", "clyq",
                "bbzb", "tnyq", "cjrdz"}) {
            detail.addProperty(key, Store.str(row, key));
        }
        detail.addProperty("hdjf", Store.str(row, "hdfy"));
        for (String key : new String[] {"jhjd", "jhwd", "cjrjd", "cjrwd"}) {
            detail.addProperty(key, dbl(row, key));
        }
        if (row.has("hdjs") && row.get("hdjs").isJsonObject()) {
            detail.add("hdjs", row.get("hdjs").deepCopy());
        }
        detail.addProperty("xzrs", num(row, "xzrs"));
        detail.addProperty("bmrs", applies.where(a -> num(a, "activityId") == id).size());
        detail.addProperty("bmzt", num(row, "userId") == me ? 0
                : applies.first(a -> num(a, "activityId") == id && num(a, "userId") == me) != null ? 1 : -1);
        detail.addProperty("hdzt", state(row));
        detail.addProperty("sfsc", collected(me, ACTIVITY, id) ? 1 : 0);
        detail.addProperty("zh", Store.str(store.users.get(num(row, "userId")), "account"));
        List<JsonObject> comments = comments(row);
        detail.addProperty("plgs", comments.size());
        detail.add("pl", Reply.GSON.toJsonTree(page(comments, 0, 10)));
        return detail;
    }

    private Reply apply(Req req) {
        JsonObject me = req.requireUser();
        JsonObject row = activity(req);
        int activityId = num(row, "id");
        synchronized (applies) {
            if (num(row, "userId") == id(me)) {
                throw new Fail(Reply.INVALID, "不能报名自己的活动");
            }
            if (state(row) != PUBLISHED) {
                throw new Fail(Reply.INVALID, "活动已开始或已结束");
            }
            if (applies.first(a -> num(a, "activityId") == activityId && num(a, "userId") == id(me)) != null) {
                throw new Fail(Reply.INVALID, "已报名");
            }
            int signedUp = applies.where(a -> num(a, "activityId") == activityId).size();
            if (num(row, "xzrs") > 0 && signedUp >= num(row, "xzrs")) {
                throw new Fail(Reply.INVALID, "报名人数已满");
            }
            JsonObject apply = new JsonObject();
            apply.addProperty("activityId", activityId);
            apply.addProperty("userId", id(me));
            apply.addProperty("sj", System.currentTimeMillis());
            applies.insert(apply);
        }
        remind(num(row, "userId"), row, me, SIGNED_UP);
        return Reply.ok(null);
    }

    private Reply cancelActivity(Req req) {
        JsonObject me = req.requireUser();
        JsonObject row = ownActivity(req);
        String reason = Store.str(req.jsonObject(), "reason");
        if (reason == null || reason.trim().isEmpty()) {
            throw new Fail(Reply.INVALID, "请输入取消原因");
        }
        synchronized (row) {
            if (state(row) != PUBLISHED) {
                throw new Fail(Reply.INVALID, "活动已开始或已结束");
            }
            row.addProperty("hdzt", CANCELLED);
            row.addProperty("qxyy", reason.trim());
        }
        for (JsonObject apply : applies.where(a -> num(a, "activityId") == num(row, "id"))) {
            remind(num(apply, "userId"), row, me, ACTIVITY_CANCELLED);
        }
        return Reply.ok(null);
    }

    /** An activity reminder to the user, about what who did. */
    private void remind(int to, JsonObject activity, JsonObject who, int type) {
        JsonObject organiser = store.users.get(num(activity, "userId"));
        JsonObject message = new JsonObject();
        message.addProperty("userId", to);
        message.addProperty("hdid", num(activity, "id"));
        message.addProperty("hdmc", Store.str(activity, "bt"));
        LocalDateTime start = time(Store.str(activity, "kssj"));
        message.addProperty("kssj", start == null ? 0 : start.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        message.addProperty("txlx", type);
        message.addProperty("ldzh", Store.str(organiser, "account"));
        message.addProperty("ldnc", text(organiser, "nickname"));
        message.addProperty("dzzh", Store.str(who, "account"));
        message.addProperty("dznc", text(who, "nickname"));
        message.addProperty("tx", text(who, "headPhoto"));
        message.addProperty("tp", firstPicture(activity));
        message.addProperty("sj", System.currentTimeMillis());
        store.table("actmsg", "msgId").insert(message);
    }

    /** The activity's state now: a published activity has started once its start time passed. */
    private static int state(JsonObject row) {
        int stored = num(row, "hdzt");
        if (stored != PUBLISHED) {
            return stored;
        }
        LocalDateTime start = time(Store.str(row, "kssj"));
        return start != null && !LocalDateTime.now().isBefore(start) ? STARTED : PUBLISHED;
    }

    /** The organiser and the riders signed up. */
    private List<Integer> riders(JsonObject row) {
        List<Integer> riders = new ArrayList<>();
        riders.add(num(row, "userId"));
        for (JsonObject apply : applies.where(a -> num(a, "activityId") == num(row, "id"))) {
            riders.add(num(apply, "userId"));
        }
        return riders;
    }

    private JsonObject activity(Req req) {
        JsonObject row = activities.get(req.intParam("id"));
        if (row == null) {
            throw new Fail(Reply.NOT_FOUND, "活动不存在");
        }
        return row;
    }

    private JsonObject ownActivity(Req req) {
        JsonObject me = req.requireUser();
        JsonObject row = activity(req);
        if (num(row, "userId") != id(me)) {
            throw new Fail(LegacyArea.NOT_ALLOWED, "只能操作自己发起的活动");
        }
        return row;
    }

    // ---- landmarks ----

    private void registerMarks(Router router) {
        router.on("/app/mark/publishMark", req -> {
            JsonObject me = req.requireUser();
            JsonObject body = req.jsonObject();
            if (blank(body, "mc") || blank(body, "wz")) {
                throw new Fail(Reply.INVALID, "地标名称和位置不能为空");
            }
            JsonObject row = body.deepCopy();
            row.addProperty("userId", id(me));
            row.addProperty("sj", System.currentTimeMillis());
            row.add("comments", new JsonArray());
            return Reply.ok(marks.insert(row));
        });
        router.on("/app/mark/findMarks/{lat}/{lng}/{city}/{tag}/{page}/{size}", req -> {
            req.requireUser();
            double lat = Double.parseDouble(req.param("lat"));
            double lng = Double.parseDouble(req.param("lng"));
            String city = req.param("city");
            String tag = req.param("tag");
            List<JsonObject> found = marks.where(m -> (city.isEmpty() || city.equals(Store.str(m, "cs")))
                    && (tag.isEmpty() || "不限".equals(tag) || (Store.str(m, "bq") != null && Store.str(m, "bq").contains(tag))));
            found.sort(Comparator.comparingDouble(m -> km(lat, lng, dbl(m, "wd"), dbl(m, "jd"))));
            return Reply.ok(markRows(page(found, req.intParam("page"), req.intParam("size"))));
        });
        router.on("/app/mark/findMyMarks/{page}/{size}", req -> {
            int me = id(req.requireUser());
            List<JsonObject> mine = marks.where(m -> num(m, "userId") == me);
            mine.sort(Comparator.comparingInt((JsonObject m) -> num(m, "id")).reversed());
            return Reply.ok(markRows(page(mine, req.intParam("page"), req.intParam("size"))));
        });
        router.on("/app/mark/findMark/{id}", req -> {
            int me = id(req.requireUser());
            JsonObject mark = thing(MARK, req.intParam("id"));
            JsonObject detail = new JsonObject();
            for (String key : new String[] {"mc", "bq", "nr"}) {
                detail.addProperty(key, Store.str(mark, key));
            }
            detail.addProperty("dd", Store.str(mark, "wz"));
            detail.addProperty("sj", MINUTES.format(LocalDateTime.ofInstant(
                    java.time.Instant.ofEpochMilli(longOf(mark, "sj")), ZoneId.systemDefault())));
            detail.addProperty("jd", dbl(mark, "jd"));
            detail.addProperty("wd", dbl(mark, "wd"));
            detail.add("tp", pictures(mark, "tp"));
            detail.addProperty("sc", collected(me, MARK, num(mark, "id")) ? 1 : 0);
            detail.addProperty("plgs", comments(mark).size());
            return Reply.ok(detail);
        });
        router.on("/app/mark/deleteMark/{id}", req -> {
            int me = id(req.requireUser());
            JsonObject mark = thing(MARK, req.intParam("id"));
            if (num(mark, "userId") != me) {
                throw new Fail(LegacyArea.NOT_ALLOWED, "只能删除自己的地标");
            }
            marks.remove(num(mark, "id"));
            return Reply.ok(null);
        });
    }

    private static List<JsonObject> markRows(List<JsonObject> found) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject mark : found) {
            JsonObject row = new JsonObject();
            row.addProperty("id", num(mark, "id"));
            row.addProperty("mc", Store.str(mark, "mc"));
            row.addProperty("bq", Store.str(mark, "bq"));
            row.addProperty("dd", Store.str(mark, "wz"));
            row.addProperty("tp", firstPicture(mark));
            rows.add(row);
        }
        return rows;
    }

    // ---- bike shops ----

    private void registerShops(Router router) {
        router.on("/app/store/publishStore", req -> {
            JsonObject me = req.requireUser();
            JsonObject body = req.jsonObject();
            if (blank(body, "mc") || blank(body, "wz") || blank(body, "dh")) {
                throw new Fail(Reply.INVALID, "车店名称、位置和电话不能为空");
            }
            if (pictures(body, "dzxx").size() != 3 || pictures(body, "tp").size() < 1) {
                throw new Fail(Reply.INVALID, "请上传三张证照图片和至少一张车店图片");
            }
            JsonObject row = new JsonObject();
            row.addProperty("storeName", Store.str(body, "mc"));
            row.addProperty("address", Store.str(body, "wz"));
            row.addProperty("status", 0);
            row.addProperty("telephone", Store.str(body, "dh"));
            row.addProperty("workTime", Store.str(body, "yysj"));
            row.addProperty("description", Store.str(body, "nr"));
            row.add("descImages", pictures(body, "tp"));
            JsonObject location = new JsonObject();
            location.addProperty("lat", dbl(body, "wd"));
            location.addProperty("lng", dbl(body, "jd"));
            row.add("location", location);
            row.addProperty("userId", id(me));
            row.add("dzxx", pictures(body, "dzxx"));
            row.addProperty("sj", System.currentTimeMillis());
            row.add("comments", new JsonArray());
            return Reply.ok(shops.insert(row));
        });
        router.on("/app/store/queryAroundStores/{lat}/{lng}/{page}/{size}", req -> {
            double lat = Double.parseDouble(req.param("lat"));
            double lng = Double.parseDouble(req.param("lng"));
            List<JsonObject> all = shops.all();
            all.sort(Comparator.comparingDouble(s -> km(lat, lng, shopLat(s), shopLng(s))));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject shop : page(all, req.intParam("page"), req.intParam("size"))) {
                JsonObject row = new JsonObject();
                row.addProperty("id", num(shop, "storeId"));
                row.addProperty("mc", Store.str(shop, "storeName"));
                row.addProperty("jd", shopLng(shop));
                row.addProperty("wd", shopLat(shop));
                row.addProperty("xs", num(shop, "xs"));
                rows.add(row);
            }
            return Reply.ok(rows);
        });
        router.on("/app/store/queryStoreInfo/{id}", req -> {
            int me = id(req.requireUser());
            JsonObject shop = thing(STORE, req.intParam("id"));
            JsonObject detail = new JsonObject();
            detail.addProperty("id", num(shop, "storeId"));
            detail.addProperty("mc", Store.str(shop, "storeName"));
            detail.addProperty("yysj", Store.str(shop, "workTime"));
            detail.addProperty("nr", Store.str(shop, "description"));
            detail.addProperty("wz", Store.str(shop, "address"));
            detail.addProperty("dh", Store.str(shop, "telephone"));
            detail.addProperty("jd", shopLng(shop));
            detail.addProperty("wd", shopLat(shop));
            detail.addProperty("sc", collected(me, STORE, num(shop, "storeId")) ? 1 : 0);
            detail.addProperty("plgs", comments(shop).size());
            detail.add("pic_array", pictures(shop, "descImages"));
            return Reply.ok(detail);
        });
    }

    // ---- comments, praise and collections of feels, landmarks, activities and shops ----

    private void registerComments(Router router) {
        router.on("/app/social/findComments/{type}/{id}/{from}/{size}", req -> {
            req.requireUser();
            JsonObject row = thing(req.intParam("type"), req.intParam("id"));
            synchronized (row) {
                List<JsonObject> all = comments(row);
                int from = Math.max(0, req.intParam("from"));
                return Reply.ok(new ArrayList<>(all.subList(Math.min(from, all.size()),
                        Math.min(all.size(), from + req.intParam("size")))));
            }
        });
        router.on("/app/social/comment/{type}/{id}", req -> {
            JsonObject me = req.requireUser();
            String content = Store.str(req.jsonObject(), "content");
            if (content == null || content.trim().isEmpty()) {
                throw new Fail(Reply.INVALID, "评论内容为空");
            }
            JsonObject row = thing(req.intParam("type"), req.intParam("id"));
            synchronized (row) {
                comments(row);
                JsonObject comment = new JsonObject();
                comment.addProperty("commentId", nextCommentId(row));
                comment.addProperty("userId", id(me));
                comment.addProperty("content", content.trim());
                comment.addProperty("time", System.currentTimeMillis());
                row.getAsJsonArray("comments").add(comment);
                return Reply.ok(commentRow(comment));
            }
        });
        router.on("/app/social/deleteComment/{type}/{id}/{commentId}", req -> {
            int me = id(req.requireUser());
            JsonObject row = thing(req.intParam("type"), req.intParam("id"));
            int commentId = req.intParam("commentId");
            synchronized (row) {
                comments(row);
                JsonArray all = row.getAsJsonArray("comments");
                for (int i = 0; i < all.size(); i++) {
                    JsonObject comment = all.get(i).getAsJsonObject();
                    if (num(comment, "commentId") == commentId) {
                        if (num(comment, "userId") != me) {
                            throw new Fail(LegacyArea.NOT_ALLOWED, "只能删除自己的评论");
                        }
                        all.remove(i);
                        return Reply.ok(null);
                    }
                }
            }
            throw new Fail(Reply.NOT_FOUND, "评论不存在");
        });
        router.on("/app/social/findPraises/{type}/{id}/{from}/{size}", req -> {
            req.requireUser();
            JsonObject row = thing(req.intParam("type"), req.intParam("id"));
            List<JsonObject> praisers = new ArrayList<>();
            synchronized (row) {
                if (row.has("praisedBy")) {
                    for (JsonElement userId : row.getAsJsonArray("praisedBy")) {
                        praisers.add(person(store.users.get(userId.getAsInt())));
                    }
                }
            }
            int from = Math.max(0, req.intParam("from"));
            return Reply.ok(new ArrayList<>(praisers.subList(Math.min(from, praisers.size()),
                    Math.min(praisers.size(), from + req.intParam("size")))));
        });
        router.on("/app/social/findRecord/{type}/{id}", req -> {
            int me = id(req.requireUser());
            JsonObject feel = thing(req.intParam("type"), req.intParam("id"));
            if (req.intParam("type") != FEEL) {
                throw new Fail(Reply.NOT_FOUND, "记录不存在");
            }
            synchronized (feel) {
                JsonObject author = store.users.get(num(feel, "userId"));
                JsonObject record = new JsonObject();
                record.addProperty("id", num(feel, "feelId"));
                record.addProperty("sjlx", FEEL);
                record.addProperty("zh", Store.str(author, "account"));
                record.addProperty("nc", text(author, "nickname"));
                record.addProperty("tx", text(author, "headPhoto"));
                record.addProperty("xb", num(author, "gender"));
                record.addProperty("wz", text(feel, "wz"));
                record.addProperty("dd", Store.str(feel, "dd"));
                record.addProperty("sj", longOf(feel, "sj"));
                record.addProperty("wd", dbl(feel, "wd"));
                record.addProperty("jd", dbl(feel, "jd"));
                record.add("tp", pictures(feel, "tp"));
                JsonArray praisedBy = feel.has("praisedBy") ? feel.getAsJsonArray("praisedBy") : new JsonArray();
                record.addProperty("dzgs", praisedBy.size());
                record.addProperty("sfdz", praisedBy.contains(new com.google.gson.JsonPrimitive(me)) ? 1 : 0);
                record.addProperty("plgs", comments(feel).size());
                return Reply.ok(record);
            }
        });
        router.on("/app/collect/addCollect/{type}/{id}", req -> {
            int me = id(req.requireUser());
            int type = req.intParam("type");
            JsonObject row = thing(type, req.intParam("id"));
            int id = req.intParam("id");
            synchronized (collects) {
                if (!collected(me, type, id)) {
                    JsonObject collect = new JsonObject();
                    collect.addProperty("userId", me);
                    collect.addProperty("lx", type);
                    collect.addProperty("dxid", id);
                    collect.addProperty("bt", Store.str(row, type == ACTIVITY ? "bt" : type == STORE ? "storeName" : "mc"));
                    collect.addProperty("tp", firstPicture(row));
                    collect.addProperty("sj", System.currentTimeMillis());
                    collects.insert(collect);
                }
            }
            return Reply.ok(null);
        });
        router.on("/app/collect/cancelCollect/{type}/{id}", req -> {
            int me = id(req.requireUser());
            int type = req.intParam("type");
            int id = req.intParam("id");
            synchronized (collects) {
                for (JsonObject collect : collects.where(c -> num(c, "userId") == me && num(c, "lx") == type
                        && num(c, "dxid") == id)) {
                    collects.remove(num(collect, "collectId"));
                }
            }
            return Reply.ok(null);
        });
    }

    /** The row's comments as the older screens read them (oldest first), each given an id if it has none. */
    private List<JsonObject> comments(JsonObject row) {
        synchronized (row) {
            if (!row.has("comments") || !row.get("comments").isJsonArray()) {
                row.add("comments", new JsonArray());
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement element : row.getAsJsonArray("comments")) {
                JsonObject comment = element.getAsJsonObject();
                if (!comment.has("commentId")) {
                    comment.addProperty("commentId", nextCommentId(row));
                }
                rows.add(commentRow(comment));
            }
            return rows;
        }
    }

    private static int nextCommentId(JsonObject row) {
        int next = num(row, "lastCommentId") + 1;
        row.addProperty("lastCommentId", next);
        return next;
    }

    private JsonObject commentRow(JsonObject comment) {
        JsonObject row = person(store.users.get(num(comment, "userId")));
        row.addProperty("id", num(comment, "commentId"));
        row.addProperty("nr", Store.str(comment, "content"));
        row.addProperty("sj", longOf(comment, "time"));
        return row;
    }

    private boolean collected(int userId, int type, int id) {
        return collects.first(c -> num(c, "userId") == userId && num(c, "lx") == type && num(c, "dxid") == id) != null;
    }

    /** The feel, landmark, activity or shop of the type and id. */
    private JsonObject thing(int type, int id) {
        JsonObject row = type == FEEL ? store.table("feel", "feelId").get(id)
                : type == MARK ? marks.get(id)
                : type == ACTIVITY ? activities.get(id)
                : type == STORE ? shops.get(id) : null;
        if (row == null) {
            throw new Fail(Reply.NOT_FOUND, "内容不存在");
        }
        return row;
    }

    // ---- nearby, related, authorisation, devices' positions ----

    private void registerOthers(Router router) {
        router.on("/app/social/findNearby/{lat}/{lng}", req -> {
            req.requireUser();
            double lat = Double.parseDouble(req.param("lat"));
            double lng = Double.parseDouble(req.param("lng"));
            List<JsonObject> places = new ArrayList<>();
            for (JsonObject mark : marks.all()) {
                places.add(place(MARK, num(mark, "id"), Store.str(mark, "mc"), dbl(mark, "wd"), dbl(mark, "jd")));
            }
            for (JsonObject activity : activities.all()) {
                int state = state(activity);
                if (state == PUBLISHED || state == STARTED) {
                    places.add(place(ACTIVITY, num(activity, "id"), Store.str(activity, "bt"), dbl(activity, "jhwd"),
                            dbl(activity, "jhjd")));
                }
            }
            for (JsonObject shop : shops.all()) {
                places.add(place(STORE, num(shop, "storeId"), Store.str(shop, "storeName"), shopLat(shop), shopLng(shop)));
            }
            places.removeIf(p -> km(lat, lng, dbl(p, "wd"), dbl(p, "jd")) > NEARBY_KM);
            places.sort(Comparator.comparingDouble(p -> km(lat, lng, dbl(p, "wd"), dbl(p, "jd"))));
            return Reply.ok(places.subList(0, Math.min(NEARBY_MAX, places.size())));
        });
        router.on("/app/social/findRelated/{page}/{size}", req -> {
            int me = id(req.requireUser());
            List<JsonObject> items = new ArrayList<>();
            related(items, me, FEEL, store.table("feel", "feelId").where(f -> num(f, "userId") == me), "feelId", "wz");
            related(items, me, MARK, marks.where(m -> num(m, "userId") == me), "id", "mc");
            related(items, me, ACTIVITY, activities.where(a -> num(a, "userId") == me), "id", "bt");
            related(items, me, STORE, shops.where(s -> num(s, "userId") == me), "storeId", "storeName");
            for (JsonObject activity : activities.where(a -> num(a, "userId") == me)) {
                for (JsonObject apply : applies.where(a -> num(a, "activityId") == num(activity, "id"))) {
                    JsonObject item = person(store.users.get(num(apply, "userId")));
                    item.addProperty("id", num(activity, "id"));
                    item.addProperty("sjlx", ACTIVITY);
                    item.addProperty("bt", Store.str(activity, "bt"));
                    item.addProperty("nr", "报名了");
                    item.addProperty("sj", longOf(apply, "sj"));
                    items.add(item);
                }
            }
            items.sort(Comparator.comparingLong((JsonObject i) -> longOf(i, "sj")).reversed());
            return Reply.ok(page(items, req.intParam("page"), req.intParam("size")));
        });
        router.on("/app/dev/auth/addAuth/{account}", req -> {
            int me = id(req.requireUser());
            JsonObject target = store.userByAccount(req.param("account"));
            if (target == null) {
                throw new Fail(Reply.INVALID, "没有此用户");
            }
            if (id(target) == me) {
                throw new Fail(Reply.INVALID, "不能授权给自己");
            }
            Table grants = store.table("authorize", "authId");
            synchronized (grants) {
                if (grants.first(g -> num(g, "userId") == me && num(g, "targetId") == id(target)) == null) {
                    JsonObject grant = new JsonObject();
                    grant.addProperty("userId", me);
                    grant.addProperty("targetId", id(target));
                    grants.insert(grant);
                }
            }
            return Reply.ok(null);
        });
        router.on("/app/dev/track/locs/latest/{devId}", req -> {
            req.requireUser();
            int devId = req.intParam("devId");
            List<JsonObject> locs = store.table("loc", "locId").where(l -> num(l, "devId") == devId && l.has("lat"));
            locs.sort(Comparator.comparingLong(l -> longOf(l, "time")));
            if (locs.isEmpty()) {
                return Reply.ok(null);
            }
            JsonObject last = locs.get(locs.size() - 1);
            JsonObject loc = new JsonObject();
            loc.addProperty("lat", dbl(last, "lat"));
            loc.addProperty("lng", dbl(last, "lng"));
            loc.addProperty("speed", dbl(last, "speed"));
            loc.addProperty("time", longOf(last, "time"));
            return Reply.ok(loc);
        });
        router.on("/app/dev/track/findUserTrack/{account}/{date}", req -> {
            int me = id(req.requireUser());
            JsonObject user = store.userByAccount(req.param("account"));
            if (user == null) {
                throw new Fail(Reply.INVALID, "没有此用户");
            }
            int owner = id(user);
            if (owner != me && store.table("authorize", "authId").first(
                    g -> num(g, "userId") == owner && num(g, "targetId") == me) == null) {
                throw new Fail(LegacyArea.NOT_ALLOWED, "未获授权");
            }
            LocalDate day;
            try {
                day = LocalDate.parse(req.param("date"));
            } catch (DateTimeParseException e) {
                throw new Fail(Reply.INVALID, "日期无效");
            }
            long from = day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            long to = day.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            List<JsonObject> points = new ArrayList<>();
            for (JsonObject device : store.table("device", "devId").where(d -> num(d, "userId") == owner)) {
                points.addAll(store.table("loc", "locId").where(l -> num(l, "devId") == num(device, "devId")
                        && l.has("lat") && longOf(l, "time") >= from && longOf(l, "time") < to));
            }
            points.sort(Comparator.comparingLong(l -> longOf(l, "time")));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject point : points) {
                JsonObject row = new JsonObject();
                row.addProperty("jd", dbl(point, "lng"));
                row.addProperty("wd", dbl(point, "lat"));
                rows.add(row);
            }
            return Reply.ok(rows);
        });
    }

    /** The comments others wrote on the user's things of the type, as related items. */
    private void related(List<JsonObject> items, int me, int type, List<JsonObject> things, String idField, String titleField) {
        for (JsonObject thing : things) {
            synchronized (thing) {
                comments(thing);
                for (JsonElement element : thing.getAsJsonArray("comments")) {
                    JsonObject comment = element.getAsJsonObject();
                    if (num(comment, "userId") == me) {
                        continue;
                    }
                    JsonObject item = person(store.users.get(num(comment, "userId")));
                    item.addProperty("id", num(thing, idField));
                    item.addProperty("sjlx", type);
                    item.addProperty("bt", text(thing, titleField));
                    item.addProperty("nr", "评论了");
                    item.addProperty("sj", longOf(comment, "time"));
                    items.add(item);
                }
            }
        }
    }

    private static JsonObject place(int type, int id, String name, double lat, double lng) {
        JsonObject place = new JsonObject();
        place.addProperty("id", id);
        place.addProperty("lx", type);
        place.addProperty("mc", name);
        place.addProperty("wd", lat);
        place.addProperty("jd", lng);
        return place;
    }

    /** The last reported location of any of the user's devices; null without one. */
    private JsonObject lastLocation(int userId) {
        JsonObject last = null;
        for (JsonObject device : store.table("device", "devId").where(d -> num(d, "userId") == userId)) {
            for (JsonObject loc : store.table("loc", "locId").where(l -> num(l, "devId") == num(device, "devId") && l.has("lat"))) {
                if (last == null || longOf(loc, "time") > longOf(last, "time")) {
                    last = loc;
                }
            }
        }
        return last;
    }

    // ---- helpers ----

    private static double shopLat(JsonObject shop) {
        return shop.has("location") && shop.get("location").isJsonObject() ? dbl(shop.getAsJsonObject("location"), "lat") : 0;
    }

    private static double shopLng(JsonObject shop) {
        return shop.has("location") && shop.get("location").isJsonObject() ? dbl(shop.getAsJsonObject("location"), "lng") : 0;
    }

    /** A user as the older lists read them: account, nickname, picture, gender. */
    private static JsonObject person(JsonObject user) {
        JsonObject person = new JsonObject();
        person.addProperty("zh", Store.str(user, "account"));
        person.addProperty("nc", text(user, "nickname"));
        person.addProperty("tx", text(user, "headPhoto"));
        person.addProperty("xb", num(user, "gender"));
        return person;
    }

    private static JsonArray pictures(JsonObject row, String key) {
        return row.has(key) && row.get(key).isJsonArray() ? row.getAsJsonArray(key).deepCopy() : new JsonArray();
    }

    private static String firstPicture(JsonObject row) {
        JsonArray pictures = pictures(row, row.has("descImages") ? "descImages" : "tp");
        if (pictures.size() == 0 && row.has("hdjs") && row.get("hdjs").isJsonObject()) {
            pictures = pictures(row.getAsJsonObject("hdjs"), "tp");
        }
        return pictures.size() == 0 ? "" : pictures.get(0).getAsString();
    }

    private static <T> List<T> page(List<T> rows, int page, int size) {
        int from = Math.max(0, page) * size;
        return from >= rows.size() ? new ArrayList<T>() : new ArrayList<T>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    private static LocalDateTime time(String text) {
        try {
            return text == null ? null : LocalDateTime.parse(text, MINUTES);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static boolean blank(JsonObject row, String key) {
        String value = Store.str(row, key);
        return value == null || value.trim().isEmpty();
    }

    private static int id(JsonObject user) {
        return num(user, "userId");
    }

    /** A whole-number field; 0 when the row or the field is missing or not a number. */
    private static int num(JsonObject row, String key) {
        if (row == null || !row.has(key) || row.get(key).isJsonNull()) {
            return 0;
        }
        try {
            return row.get(key).getAsInt();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static long longOf(JsonObject row, String key) {
        if (row == null || !row.has(key) || row.get(key).isJsonNull()) {
            return 0;
        }
        try {
            return row.get(key).getAsLong();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static double dbl(JsonObject row, String key) {
        if (row == null || !row.has(key) || row.get(key).isJsonNull()) {
            return 0;
        }
        try {
            return row.get(key).getAsDouble();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String text(JsonObject row, String key) {
        String value = row == null ? null : Store.str(row, key);
        return value == null ? "" : value;
    }
}
