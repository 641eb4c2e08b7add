// Stand-in for the app's backend: the trace endpoints (/app/dev/track, /app/trackshare).
// A device's located points are the rows of table "loc" {devId, lat, lng, speed (km/h), direct,
// time (ms)}; the named days of the trace list are table "traceday" {id, devId, date (the day's
// start, ms), name}, a row made when a day with points is first listed. Shared traces are table
// "trackshare" (shareId), one row in the shape of the share's detail; its likes and comments, like
// a route's (RouteArea), are kept in the row by the helpers at the end of this file.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class TraceArea implements Area {
    /** Mean earth radius in metres. */
    private static final double EARTH_RADIUS = 6371008.8;

    private static final AtomicInteger commentIds = new AtomicInteger();

    private Store store;

    @Override
    public void register(Router router, Store store) {
        this.store = store;
        router.on("/app/dev/track/locs/{devId}/{from}/{to}", this::locations);
        router.on("/app/dev/track/locs/latest/{devId}", this::latest);
        router.on("/app/dev/track/summery/{devId}/{start}/{end}", this::summary);
        router.on("/app/dev/track/list", this::dayList);
        router.on("/app/dev/track/rename/{id}/{name}", this::rename);
        router.on("/app/trackshare/create", this::createShare);
        router.on("/app/trackshare/queryDetail/{shareId}", req -> {
            JsonObject viewer = req.requireUser();
            return Reply.ok(detailFor(share(req.intParam("shareId")), viewer));
        });
        router.on("/app/trackshare/comment", req -> {
            JsonObject user = req.requireUser();
            JsonObject body = req.jsonObject();
            comment(share(intField(body, "cmtObjId")), user, body, store);
            return Reply.ok(null);
        });
        router.on("/app/trackshare/like/{shareId}", req -> {
            like(share(req.intParam("shareId")), req.requireUser(), true);
            return Reply.ok(null);
        });
        router.on("/app/trackshare/unlike/{shareId}", req -> {
            like(share(req.intParam("shareId")), req.requireUser(), false);
            return Reply.ok(null);
        });
        router.on("/app/trackshare/delete/{shareId}", req -> {
            JsonObject user = req.requireUser();
            JsonObject row = share(req.intParam("shareId"));
            requireCreator(row, user);
            shares().remove(row.get("shareId").getAsInt());
            return Reply.ok(null);
        });
    }

    private Table locs() {
        return store.table("loc", "locId");
    }

    private Table days() {
        return store.table("traceday", "id");
    }

    private Table shares() {
        return store.table("trackshare", "shareId");
    }

    /** The device's points with fromMs < time <= toMs, oldest first. */
    private List<JsonObject> points(String devId, long fromMs, long toMs, boolean fromInclusive) {
        List<JsonObject> found = locs().where(row -> devId.equals(Store.str(row, "devId"))
                && time(row) <= toMs && (fromInclusive ? time(row) >= fromMs : time(row) > fromMs));
        found.sort(Comparator.comparingLong(TraceArea::time));
        return found;
    }

    /** Seconds in the path; the points after the first second up to the last, so a poll from the last point's time gets only newer ones. */
    private Reply locations(Req req) {
        req.requireUser();
        List<JsonObject> found = points(req.param("devId"), req.longParam("from") * 1000L,
                req.longParam("to") * 1000L, false);
        JsonArray result = new JsonArray();
        for (JsonObject row : found) {
            JsonObject loc = new JsonObject();
            loc.addProperty("devId", Store.str(row, "devId"));
            loc.add("lat", row.get("lat"));
            loc.add("lng", row.get("lng"));
            loc.add("speed", row.has("speed") ? row.get("speed") : JsonNull.INSTANCE);
            loc.add("direct", row.has("direct") ? row.get("direct") : JsonNull.INSTANCE);
            loc.add("time", row.get("time"));
            result.add(loc);
        }
        return Reply.ok(result);
    }

    /** The device's newest point, a row of "loc"; none: no result. */
    private Reply latest(Req req) {
        req.requireUser();
        List<JsonObject> found = points(req.param("devId"), Long.MIN_VALUE, Long.MAX_VALUE, true);
        return Reply.ok(found.isEmpty() ? null : found.get(found.size() - 1));
    }

    /**
     * Milliseconds in the path. Distance in km along the points, time in seconds from the first
     * point to the last, top speed, average speed (km/h), pace (minutes per km); the points carry no
     * altitude, so the climb is 0. No points: no summary (null).
     */
    private Reply summary(Req req) {
        req.requireUser();
        List<JsonObject> found = points(req.param("devId"), req.longParam("start"), req.longParam("end"), true);
        if (found.isEmpty()) {
            return Reply.ok(null);
        }
        double km = 0;
        float top = 0;
        for (int i = 0; i < found.size(); i++) {
            top = Math.max(top, found.get(i).has("speed") ? found.get(i).get("speed").getAsFloat() : 0);
            if (i > 0) {
                km += distance(found.get(i - 1), found.get(i)) / 1000;
            }
        }
        int seconds = (int) ((time(found.get(found.size() - 1)) - time(found.get(0))) / 1000);
        JsonObject result = new JsonObject();
        result.addProperty("upMile", 0);
        result.addProperty("totalMile", km);
        result.addProperty("totalTime", seconds);
        result.addProperty("topSpd", top);
        result.addProperty("avgSpd", seconds > 0 ? km / (seconds / 3600.0) : 0);
        result.addProperty("pace", km > 0 ? (seconds / 60.0) / km : 0);
        return Reply.ok(result);
    }

    /**
     * The days with points of the device up to the body's date, newest first, pageSize a page from
     * pageIndex 0: [{date (the day's start, ms), id, name}]. A page with no day answers no result.
     */
    private Reply dayList(Req req) {
        req.requireUser();
        JsonObject body = req.jsonObject();
        String devId = Store.str(body, "deviceId");
        int pageSize = intField(body, "pageSize");
        int pageIndex = intField(body, "pageIndex");
        long until = body.has("date") ? body.get("date").getAsLong() : System.currentTimeMillis();
        if (devId == null || pageSize <= 0 || pageIndex < 0) {
            throw new Fail(Reply.INVALID, "参数错误");
        }
        Map<Long, Boolean> dayStarts = new LinkedHashMap<>();
        for (JsonObject row : points(devId, Long.MIN_VALUE, until, true)) {
            dayStarts.put(dayStart(time(row)), true);
        }
        List<Long> daysNewestFirst = new ArrayList<>(dayStarts.keySet());
        daysNewestFirst.sort(Comparator.reverseOrder());
        int from = pageIndex * pageSize;
        if (from >= daysNewestFirst.size()) {
            return Reply.ok(null);
        }
        JsonArray result = new JsonArray();
        for (long day : daysNewestFirst.subList(from, Math.min(from + pageSize, daysNewestFirst.size()))) {
            JsonObject entry;
            synchronized (days()) {
                entry = days().first(row -> devId.equals(Store.str(row, "devId")) && row.get("date").getAsLong() == day);
                if (entry == null) {
                    entry = new JsonObject();
                    entry.addProperty("devId", devId);
                    entry.addProperty("date", day);
                    entry.add("name", JsonNull.INSTANCE);
                    days().insert(entry);
                }
            }
            JsonObject item = new JsonObject();
            item.add("date", entry.get("date"));
            item.add("id", entry.get("id"));
            item.add("name", entry.get("name"));
            result.add(item);
        }
        return Reply.ok(result);
    }

    private Reply rename(Req req) {
        req.requireUser();
        String name = req.param("name");
        if (name == null || name.trim().isEmpty()) {
            throw new Fail(Reply.INVALID, "名称不能为空");
        }
        JsonObject day = days().get(req.intParam("id"));
        if (day == null) {
            throw new Fail(Reply.INVALID, "没有此轨迹");
        }
        synchronized (days()) {
            day.addProperty("name", name);
        }
        return Reply.ok(null);
    }

    /** {imageUrl, shareTo, content, deviceId, shareSTime, shareETime (ms), privacy}. */
    private Reply createShare(Req req) {
        JsonObject user = req.requireUser();
        JsonObject body = req.jsonObject();
        String content = Store.str(body, "content");
        if (content == null || content.trim().isEmpty() || !body.has("deviceId")
                || !body.has("shareSTime") || !body.has("shareETime")) {
            throw new Fail(Reply.INVALID, "分享内容不完整");
        }
        JsonObject row = new JsonObject();
        row.add("deviceId", body.get("deviceId"));
        row.add("shareSTime", body.get("shareSTime"));
        row.add("shareETime", body.get("shareETime"));
        row.addProperty("content", content);
        // The community feed shows a shared trace's text as its trackName.
        row.addProperty("trackName", content);
        row.addProperty("imageUrl", Store.str(body, "imageUrl"));
        row.addProperty("shareTo", body.has("shareTo") ? body.get("shareTo").getAsInt() : 0);
        row.addProperty("privacy", body.has("privacy") ? body.get("privacy").getAsInt() : 0);
        row.addProperty("cTime", System.currentTimeMillis());
        row.add("creator", creator(user));
        row.addProperty("likeNum", 0);
        row.addProperty("commentNum", 0);
        row.add("likedUsers", new JsonArray());
        row.add("comments", new JsonArray());
        shares().insert(row);
        return Reply.ok(null);
    }

    private JsonObject share(int shareId) {
        JsonObject row = shares().get(shareId);
        if (row == null) {
            throw new Fail(Reply.INVALID, "此分享已删除");
        }
        return row;
    }

    private static long time(JsonObject row) {
        return row.get("time").getAsLong();
    }

    private static long dayStart(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** Great-circle distance in metres between two rows' points. */
    private static double distance(JsonObject a, JsonObject b) {
        double lat1 = Math.toRadians(a.get("lat").getAsDouble());
        double lat2 = Math.toRadians(b.get("lat").getAsDouble());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.get("lng").getAsDouble() - a.get("lng").getAsDouble());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    static int intField(JsonObject body, String key) {
        try {
            return body.get(key).getAsInt();
        } catch (RuntimeException e) {
            throw new Fail(Reply.INVALID, "参数错误: " + key);
        }
    }

    // ---- likes and comments of a shared trace or a route, kept in its row ----

    /** {accId, nickname, photoUrl} of a user row. */
    static JsonObject creator(JsonObject user) {
        JsonObject creator = new JsonObject();
        creator.add("accId", user.get("userId"));
        creator.addProperty("nickname", Store.str(user, "nickname"));
        creator.addProperty("photoUrl", Store.str(user, "headPhoto"));
        return creator;
    }

    /** A copy of the row with isLiked for the viewer. */
    static JsonObject detailFor(JsonObject row, JsonObject viewer) {
        JsonObject detail;
        synchronized (row) {
            detail = row.deepCopy();
        }
        detail.addProperty("isLiked", likedBy(detail, viewer.get("userId").getAsInt()) ? 1 : 0);
        return detail;
    }

    static void requireCreator(JsonObject row, JsonObject user) {
        if (row.getAsJsonObject("creator").get("accId").getAsInt() != user.get("userId").getAsInt()) {
            throw new Fail(Reply.INVALID, "只能删除自己发布的内容");
        }
    }

    private static boolean likedBy(JsonObject row, int userId) {
        for (JsonElement liked : row.getAsJsonArray("likedUsers")) {
            if (liked.getAsJsonObject().get("accId").getAsInt() == userId) {
                return true;
            }
        }
        return false;
    }

    /** A user likes once; unliking what was not liked changes nothing. */
    static void like(JsonObject row, JsonObject user, boolean like) {
        int userId = user.get("userId").getAsInt();
        synchronized (row) {
            JsonArray likedUsers = row.getAsJsonArray("likedUsers");
            if (like && !likedBy(row, userId)) {
                likedUsers.add(creator(user));
            } else if (!like) {
                for (int i = likedUsers.size() - 1; i >= 0; i--) {
                    if (likedUsers.get(i).getAsJsonObject().get("accId").getAsInt() == userId) {
                        likedUsers.remove(i);
                    }
                }
            }
            row.addProperty("likeNum", likedUsers.size());
        }
    }

    /** {content, userId (the owner: a comment) | replyUsrId (a reply to that user)}. */
    static void comment(JsonObject row, JsonObject user, JsonObject body, Store store) {
        String content = Store.str(body, "content");
        if (content == null || content.trim().isEmpty()) {
            throw new Fail(Reply.INVALID, "评论内容不能为空");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("cmtId", commentIds.incrementAndGet());
        comment.addProperty("time", System.currentTimeMillis());
        comment.addProperty("content", content);
        comment.add("creator", creator(user));
        if (body.has("replyUsrId")) {
            JsonObject replied = store.users.get(intField(body, "replyUsrId"));
            if (replied == null) {
                throw new Fail(Reply.INVALID, "没有此用户");
            }
            comment.add("replyUser", creator(replied));
        }
        synchronized (row) {
            JsonArray comments = row.getAsJsonArray("comments");
            comments.add(comment);
            row.addProperty("commentNum", comments.size());
        }
    }
}
