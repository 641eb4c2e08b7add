// Stand-in for the app's backend: the endpoints of the older version's start, live, message and
// photo screens. Their paths are not in the app's code; they follow its naming of the
// neighbouring paths. Old-version accounts are e-mail addresses (registerByEmail) or third-party
// users (thirdLogin, kept by platform and platform user id, which is also their password); both
// log in with /app/user/login like any account. The older live screens read the shared "live"
// table (rows in the shape of the current program's live detail) in the older shape: zh
// account, nc nickname, tx head picture, mc name, kssj/jssj start/end (ms), zbjl distance (km),
// pjsd average speed, zt state (0 in progress, 2 paused, 1 ended; the row's status is 0 in
// progress, 1 paused, 2 closed), gkrc viewers, twgs posts, plgs comments, ztcs pauses (at most 5),
// array the track: the "loc" rows of the live's device (devId, lat, lng, time in ms, speed)
// within the live's time. Activity reminders are the "actmsg" rows addressed to the user
// (userId), in the older shape.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class LegacyArea implements Area {
    /** Codes the app shows but does not branch on. */
    static final String ACCOUNT_EXISTS = "020001";
    static final String NOT_ALLOWED = "000403";
    static final int MAX_PAUSES = 5;

    private Store store;

    @Override
    public void register(Router router, Store store) {
        this.store = store;
        router.on("/app/user/registerByEmail", this::registerByEmail);
        router.on("/app/user/thirdLogin", this::thirdLogin);
        router.on("/app/live/queryLives/{page}/{size}", req -> lives(req, false));
        router.on("/app/live/queryMyLives/{page}/{size}", req -> lives(req, true));
        router.on("/app/live/queryLive/{liveId}", this::liveDetail);
        router.on("/app/live/queryLiveImageTexts/{liveId}", req -> Reply.ok(liveList(req, "imageTexts")));
        router.on("/app/live/queryLiveComments/{liveId}", req -> Reply.ok(liveList(req, "comments")));
        router.on("/app/live/pause/{liveId}", this::pause);
        router.on("/app/live/resume/{liveId}", this::resume);
        router.on("/app/live/end/{liveId}", this::end);
        router.on("/app/live/start", this::start);
        router.on("/app/activity/queryMessages/{page}/{size}", this::activityMessages);
    }

    private Reply registerByEmail(Req req) {
        JsonObject body = req.jsonObject();
        String account = Store.str(body, "account");
        String password = decrypt(Store.str(body, "password"));
        if (account == null || account.isEmpty() || password == null) {
            throw new Fail(Reply.INVALID, "账号或密码无效");
        }
        synchronized (store.users) {
            if (store.userByAccount(account) != null) {
                throw new Fail(ACCOUNT_EXISTS, "此账号已注册");
            }
            JsonObject user = newUser(account, password, Store.str(body, "nickname"));
            user.addProperty("city", Store.str(body, "city"));
            store.users.insert(user);
        }
        return Reply.ok(null);
    }

    private Reply thirdLogin(Req req) {
        JsonObject body = req.jsonObject();
        String uid = decrypt(Store.str(body, "password"));
        String type = Store.str(body, "thirdType");
        String account = Store.str(body, "account");
        if (uid == null || uid.isEmpty() || type == null) {
            throw new Fail(Reply.INVALID, "第三方账号无效");
        }
        JsonObject user;
        synchronized (store.users) {
            user = store.users.first(u -> type.equals(Store.str(u, "thirdType")) && uid.equals(Store.str(u, "thirdUid")));
            if (user == null) {
                if (account == null || account.isEmpty() || store.userByAccount(account) != null) {
                    throw new Fail(Reply.INVALID, "账号无效");
                }
                user = newUser(account, uid, Store.str(body, "nickname"));
                user.addProperty("thirdType", type);
                user.addProperty("thirdUid", uid);
                store.users.insert(user);
            }
        }
        req.login(user.get("userId").getAsInt());
        JsonObject result = new JsonObject();
        for (String key : new String[] {"userId", "account", "telephone", "nickname", "headPhoto"}) {
            result.add(key, user.get(key));
        }
        return Reply.ok(result);
    }

    private static JsonObject newUser(String account, String password, String nickname) {
        JsonObject user = new JsonObject();
        user.addProperty("account", account);
        user.addProperty("telephone", "");
        user.addProperty("password", password);
        user.addProperty("nickname", nickname == null ? "" : nickname);
        user.addProperty("headPhoto", "");
        user.addProperty("updateTime", System.currentTimeMillis());
        return user;
    }

    private Table lives() {
        return store.table("live", "liveId");
    }

    /** A page of lives, newest first: all, or the caller's own. */
    private Reply lives(Req req, boolean mine) {
        int userId = mine ? req.requireUser().get("userId").getAsInt() : 0;
        List<JsonObject> rows = lives().where(row -> !mine || creatorId(row) == userId);
        rows.sort(Comparator.comparingLong((JsonObject row) -> longOf(row, "sTime")).reversed());
        JsonArray page = new JsonArray();
        int size = req.intParam("size");
        int from = req.intParam("page") * size;
        for (int i = from; i < rows.size() && i < from + size; i++) {
            synchronized (rows.get(i)) {
                page.add(oldLive(rows.get(i), false));
            }
        }
        return Reply.ok(page);
    }

    /** The live in the older shape with its track; a caller seeing it for the first time is a viewer. */
    private Reply liveDetail(Req req) {
        JsonObject row = live(req);
        JsonObject viewer = req.user();
        synchronized (row) {
            if (viewer != null) {
                JsonArray viewers = row.has("viewerIds") ? row.getAsJsonArray("viewerIds") : new JsonArray();
                if (!viewers.contains(viewer.get("userId"))) {
                    viewers.add(viewer.get("userId"));
                }
                row.add("viewerIds", viewers);
            }
            return Reply.ok(oldLive(row, true));
        }
    }

    private JsonArray liveList(Req req, String key) {
        JsonObject row = live(req);
        synchronized (row) {
            return row.has(key) && row.get(key).isJsonArray() ? row.getAsJsonArray(key).deepCopy() : new JsonArray();
        }
    }

    private Reply pause(Req req) {
        JsonObject row = ownLive(req);
        synchronized (row) {
            if (intOf(row, "status") != 0) {
                throw new Fail(Reply.INVALID, "直播不在进行中");
            }
            int pauses = intOf(row, "pauseNum");
            if (pauses >= MAX_PAUSES) {
                throw new Fail(Reply.INVALID, "暂停次数已达到5次，不可暂停");
            }
            row.addProperty("pauseNum", pauses + 1);
            row.addProperty("status", 1);
        }
        return Reply.ok(null);
    }

    private Reply resume(Req req) {
        JsonObject row = ownLive(req);
        synchronized (row) {
            if (intOf(row, "status") != 1) {
                throw new Fail(Reply.INVALID, "直播未暂停");
            }
            row.addProperty("status", 0);
        }
        return Reply.ok(null);
    }

    private Reply end(Req req) {
        JsonObject row = ownLive(req);
        synchronized (row) {
            if (intOf(row, "status") != 2) {
                row.addProperty("status", 2);
                row.addProperty("eTime", System.currentTimeMillis());
            }
        }
        return Reply.ok(null);
    }

    /** A live of the caller's, begun now under the name; the older shape of it. */
    private Reply start(Req req) {
        JsonObject user = req.requireUser();
        String title = Store.str(req.jsonObject(), "title");
        if (title == null || title.trim().isEmpty()) {
            throw new Fail(Reply.INVALID, "请输入直播名称");
        }
        long now = System.currentTimeMillis();
        JsonObject creator = new JsonObject();
        creator.add("accId", user.get("userId"));
        creator.add("nickname", user.get("nickname"));
        creator.add("photoUrl", user.get("headPhoto"));
        JsonObject row = new JsonObject();
        row.addProperty("title", title.trim());
        row.addProperty("description", "");
        row.addProperty("deviceId", 0);
        row.addProperty("cTime", now);
        row.addProperty("sTime", now);
        row.addProperty("eTime", 0);
        row.addProperty("status", 0);
        row.addProperty("privacy", 0);
        row.addProperty("avgSpeed", 0);
        row.add("creator", creator);
        row.add("comments", new JsonArray());
        row.add("imageTexts", new JsonArray());
        row.addProperty("commentNum", 0);
        row.addProperty("likeNum", 0);
        row.addProperty("isLiked", 0);
        row.add("likedUsers", new JsonArray());
        lives().insert(row);
        synchronized (row) {
            return Reply.ok(oldLive(row, false));
        }
    }

    /** The caller's activity reminders, newest first, a page of them. */
    private Reply activityMessages(Req req) {
        int userId = req.requireUser().get("userId").getAsInt();
        List<JsonObject> rows = store.table("actmsg", "msgId").where(row -> intOf(row, "userId") == userId);
        rows.sort(Comparator.comparingLong((JsonObject row) -> longOf(row, "sj")).reversed());
        JsonArray page = new JsonArray();
        int size = req.intParam("size");
        int from = req.intParam("page") * size;
        for (int i = from; i < rows.size() && i < from + size; i++) {
            page.add(rows.get(i).deepCopy());
        }
        return Reply.ok(page);
    }

    private JsonObject live(Req req) {
        JsonObject row = lives().get(req.intParam("liveId"));
        if (row == null) {
            throw new Fail(Reply.INVALID, "直播不存在");
        }
        return row;
    }

    private JsonObject ownLive(Req req) {
        JsonObject user = req.requireUser();
        JsonObject row = live(req);
        if (creatorId(row) != user.get("userId").getAsInt()) {
            throw new Fail(NOT_ALLOWED, "只能操作自己的直播");
        }
        return row;
    }

    private JsonObject oldLive(JsonObject row, boolean withTrack) {
        JsonObject live = new JsonObject();
        live.add("id", row.get("liveId"));
        JsonObject creator = row.has("creator") && row.get("creator").isJsonObject() ? row.getAsJsonObject("creator") : new JsonObject();
        JsonObject user = store.users.get(creatorId(row));
        live.addProperty("zh", user == null ? null : Store.str(user, "account"));
        live.addProperty("nc", Store.str(creator, "nickname"));
        live.addProperty("tx", Store.str(creator, "photoUrl"));
        live.addProperty("mc", Store.str(row, "title"));
        long start = longOf(row, "sTime");
        long end = longOf(row, "eTime");
        live.addProperty("kssj", start);
        live.addProperty("jssj", end);
        live.addProperty("pjsd", row.has("avgSpeed") ? row.get("avgSpeed").getAsDouble() : 0);
        int status = intOf(row, "status");
        live.addProperty("zt", status == 1 ? 2 : status == 2 ? 1 : 0);
        live.addProperty("gkrc", row.has("viewerIds") ? row.getAsJsonArray("viewerIds").size() : 0);
        live.addProperty("twgs", row.has("imageTexts") && row.get("imageTexts").isJsonArray() ? row.getAsJsonArray("imageTexts").size() : 0);
        live.addProperty("plgs", row.has("comments") && row.get("comments").isJsonArray() ? row.getAsJsonArray("comments").size() : intOf(row, "commentNum"));
        live.addProperty("ztcs", intOf(row, "pauseNum"));
        List<JsonObject> points = track(intOf(row, "deviceId"), start, end > 0 ? end : System.currentTimeMillis());
        live.addProperty("zbjl", Math.round(distanceKm(points) * 100) / 100.0);
        if (withTrack) {
            JsonArray segment = new JsonArray();
            for (JsonObject point : points) {
                JsonObject latLng = new JsonObject();
                latLng.add("jd", point.get("lng"));
                latLng.add("wd", point.get("lat"));
                latLng.add("sd", point.has("speed") ? point.get("speed") : null);
                segment.add(latLng);
            }
            JsonArray array = new JsonArray();
            if (segment.size() > 0) {
                array.add(segment);
            }
            live.add("array", array);
        }
        return live;
    }

    /** The device's locations from start to end, oldest first. */
    private List<JsonObject> track(int devId, long start, long end) {
        if (devId <= 0) {
            return new ArrayList<>();
        }
        List<JsonObject> points = store.table("loc", "locId").where(row -> intOf(row, "devId") == devId
                && longOf(row, "time") >= start && longOf(row, "time") <= end && row.has("lat") && row.has("lng"));
        points.sort(Comparator.comparingLong(row -> longOf(row, "time")));
        return points;
    }

    private static double distanceKm(List<JsonObject> points) {
        double km = 0;
        for (int i = 1; i < points.size(); i++) {
            km += haversineKm(points.get(i - 1).get("lat").getAsDouble(), points.get(i - 1).get("lng").getAsDouble(),
                    points.get(i).get("lat").getAsDouble(), points.get(i).get("lng").getAsDouble());
        }
        return km;
    }

    private static double haversineKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static int creatorId(JsonObject row) {
        JsonElement creator = row.get("creator");
        return creator != null && creator.isJsonObject() ? intOf(creator.getAsJsonObject(), "accId") : 0;
    }

    private static int intOf(JsonObject row, String key) {
        JsonElement value = row.get(key);
        return value == null || value.isJsonNull() ? 0 : value.getAsInt();
    }

    private static long longOf(JsonObject row, String key) {
        JsonElement value = row.get(key);
        return value == null || value.isJsonNull() ? 0 : value.getAsLong();
    }

    private String decrypt(String cipherText) {
        return cipherText == null ? null : Crypt.decrypt(store.cryptKey, cipherText);
    }
}
