// Stand-in for the app's backend: the community endpoints of /app/social: the feed and a user's
// page, follows and the relation lists, statistics, the PK ranking, social messages and their
// unread counts. Image-texts and lives are in PostArea, the message centre's other lists in
// MessageArea; both are registered from here.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class SocialArea implements Area {
    private Store store;
    private SocialData data;
    private MessageArea messages;

    @Override
    public void register(Router router, Store store) {
        this.store = store;
        this.data = new SocialData(store);
        this.messages = new MessageArea(store);
        new PostArea(data).register(router, store);
        messages.register(router, store);

        router.on("/app/social/queryDynamics/{page}/{size}", req -> {
            int me = SocialData.userId(req.requireUser());
            return Reply.ok(SocialData.page(data.feed(0, me), req.intParam("page"), req.intParam("size")));
        });
        router.on("/app/social/queryPersonalDynamics/{accId}/{page}/{size}", this::personal);
        router.on("/app/social/deleteDynamicMsg/{type}/{id}/{accId}", req -> {
            int type = req.intParam("type");
            if (type < 0 || type >= SocialData.TABLES.length) {
                throw new Fail(Reply.INVALID, "无此类动态");
            }
            data.delete(type, req.intParam("id"), req.requireUser());
            return Reply.ok(null);
        });
        router.on("/app/social/findSelfStatistics/{accId}", req -> {
            req.requireUser();
            return Reply.ok(statistics(user(req.intParam("accId"))));
        });
        router.on("/app/social/findRelations/{type}", req -> {
            int me = SocialData.userId(req.requireUser());
            List<JsonObject> rows = new ArrayList<>();
            for (int id : data.relations(me, req.intParam("type"))) {
                rows.add(data.friendRow(me, store.users.get(id)));
            }
            return Reply.ok(rows);
        });
        router.on("/app/social/findFriends/{keyword}/{page}/{size}", this::findFriends);
        router.on("/app/social/findUser/{userId}", req -> {
            req.requireUser();
            JsonObject user = user(req.intParam("userId"));
            JsonObject row = new JsonObject();
            row.add("userId", user.get("userId"));
            row.addProperty("nickname", SocialData.orEmpty(Store.str(user, "nickname")));
            row.addProperty("headPhoto", SocialData.orEmpty(Store.str(user, "headPhoto")));
            row.addProperty("cityCode", Store.str(user, "cityCode"));
            return Reply.ok(row);
        });
        router.on("/app/social/addAttention/{userId}", req -> {
            int me = SocialData.userId(req.requireUser());
            int target = SocialData.userId(user(req.intParam("userId")));
            if (target == me) {
                throw new Fail(Reply.INVALID, "不能关注自己");
            }
            data.follow(me, target);
            return Reply.ok(null);
        });
        router.on("/app/social/cancelAttention/{userId}", req -> {
            data.unfollow(SocialData.userId(req.requireUser()), req.intParam("userId"));
            return Reply.ok(null);
        });
        router.on("/app/social/findPKListInCity/{cityCode}/{page}/{size}", req -> {
            int me = SocialData.userId(req.requireUser());
            String city = req.param("cityCode");
            List<JsonObject> riders = store.users.where(u -> city.equals(Store.str(u, "cityCode")));
            return Reply.ok(SocialData.page(ranking(me, riders), req.intParam("page"), req.intParam("size")));
        });
        router.on("/app/social/findPKListInFriends/{page}/{size}", req -> {
            JsonObject user = req.requireUser();
            int me = SocialData.userId(user);
            List<JsonObject> riders = new ArrayList<>();
            riders.add(user);
            for (int id : data.relations(me, 2)) {
                riders.add(store.users.get(id));
            }
            return Reply.ok(SocialData.page(ranking(me, riders), req.intParam("page"), req.intParam("size")));
        });
        router.on("/app/social/likePK/{userId}", req -> {
            int me = SocialData.userId(req.requireUser());
            int target = SocialData.userId(user(req.intParam("userId")));
            Table likes = store.table("pklike", "pkLikeId");
            synchronized (likes) {
                if (likes.first(l -> SocialData.id(l, "userId") == me && SocialData.id(l, "targetId") == target) != null) {
                    throw new Fail(Reply.INVALID, "已经赞过了");
                }
                JsonObject like = new JsonObject();
                like.addProperty("userId", me);
                like.addProperty("targetId", target);
                likes.insert(like);
            }
            return Reply.ok(null);
        });
        router.on("/app/social/queryMessageCount", req -> {
            int me = SocialData.userId(req.requireUser());
            JsonObject counts = new JsonObject();
            counts.addProperty("socialMsg", data.socialMsgs.where(m -> mine(m, me) && !m.get("read").getAsBoolean()).size());
            counts.addProperty("remindMsg", messages.unreadReminders(me));
            counts.addProperty("systemMsg", messages.unreadSystemMessages(me));
            return Reply.ok(counts);
        });
        router.on("/app/social/querySocialMsg/{page}/{size}", this::socialMessages);
        router.on("/app/social/deleteMsg/{msgId}", req -> {
            int me = SocialData.userId(req.requireUser());
            JsonObject msg = data.socialMsgs.get(req.intParam("msgId"));
            if (msg == null || !mine(msg, me)) {
                throw new Fail(Reply.INVALID, "消息不存在");
            }
            data.socialMsgs.remove(req.intParam("msgId"));
            return Reply.ok(null);
        });
    }

    private JsonObject user(int userId) {
        JsonObject user = store.users.get(userId);
        if (user == null) {
            throw new Fail(Reply.INVALID, "没有此用户");
        }
        return user;
    }

    private static boolean mine(JsonObject msg, int me) {
        return SocialData.id(msg, "toUserId") == me;
    }

    /** {userId, nickname, headPhoto, dynamicNum, attentionNum, fansNum, friendNum} */
    private JsonObject statistics(JsonObject user) {
        int id = SocialData.userId(user);
        JsonObject s = new JsonObject();
        s.addProperty("userId", id);
        s.addProperty("nickname", SocialData.orEmpty(Store.str(user, "nickname")));
        s.addProperty("headPhoto", SocialData.orEmpty(Store.str(user, "headPhoto")));
        s.addProperty("dynamicNum", data.feed(id, id).size());
        s.addProperty("attentionNum", data.relations(id, 1).size());
        s.addProperty("fansNum", data.relations(id, 0).size());
        s.addProperty("friendNum", data.relations(id, 2).size());
        return s;
    }

    /** {statistics, relation (seen from the viewer: 1 friends, 2 he follows me, 3 I follow him, 0 none), dynamics} */
    private Reply personal(Req req) {
        int me = SocialData.userId(req.requireUser());
        JsonObject user = user(req.intParam("accId"));
        int id = SocialData.userId(user);
        boolean following = data.follows(me, id);
        boolean fan = data.follows(id, me);
        JsonObject result = new JsonObject();
        result.add("statistics", statistics(user));
        result.addProperty("relation", following && fan ? 1 : fan ? 2 : following ? 3 : 0);
        JsonArray dynamics = new JsonArray();
        for (JsonObject item : SocialData.page(data.feed(id, me), req.intParam("page"), req.intParam("size"))) {
            dynamics.add(item);
        }
        result.add("dynamics", dynamics);
        return Reply.ok(result);
    }

    /** Users whose nickname holds the keyword, or whose phone number it is; not the searcher. */
    private Reply findFriends(Req req) {
        int me = SocialData.userId(req.requireUser());
        String keyword = req.param("keyword").trim();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject user : store.users.all()) {
            String nickname = SocialData.orEmpty(Store.str(user, "nickname"));
            if (SocialData.userId(user) != me && !keyword.isEmpty()
                    && (nickname.contains(keyword) || keyword.equals(Store.str(user, "telephone")))) {
                rows.add(data.friendRow(me, user));
            }
        }
        return Reply.ok(SocialData.page(rows, req.intParam("page"), req.intParam("size")));
    }

    /** The riders by mileage, the longest first: {userId, nickname, headPhoto, mileage (m), isLiked}. */
    private List<JsonObject> ranking(int me, List<JsonObject> riders) {
        Table likes = store.table("pklike", "pkLikeId");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject user : riders) {
            int id = SocialData.userId(user);
            JsonObject row = new JsonObject();
            row.addProperty("userId", id);
            row.addProperty("nickname", SocialData.orEmpty(Store.str(user, "nickname")));
            row.addProperty("headPhoto", SocialData.orEmpty(Store.str(user, "headPhoto")));
            row.addProperty("mileage", Math.round(mileage(id)));
            row.addProperty("isLiked", likes.first(l -> SocialData.id(l, "userId") == me
                    && SocialData.id(l, "targetId") == id) != null ? 1 : 0);
            rows.add(row);
        }
        rows.sort(Comparator.comparingDouble((JsonObject r) -> r.get("mileage").getAsDouble()).reversed());
        return rows;
    }

    /** Metres ridden: the distances between the reported locations of the user's devices. */
    private double mileage(int userId) {
        double metres = 0;
        for (JsonObject device : store.table("device", "devId").where(d -> SocialData.id(d, "userId") == userId)) {
            int devId = SocialData.id(device, "devId");
            List<JsonObject> locs = store.table("loc", "locId").where(l -> SocialData.id(l, "devId") == devId);
            locs.sort(Comparator.comparingLong(l -> SocialData.time(l, "time")));
            for (int i = 1; i < locs.size(); i++) {
                metres += distance(locs.get(i - 1), locs.get(i));
            }
        }
        return metres;
    }

    private static double distance(JsonObject a, JsonObject b) {
        double lat1 = Math.toRadians(a.get("lat").getAsDouble()), lat2 = Math.toRadians(b.get("lat").getAsDouble());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.get("lng").getAsDouble() - a.get("lng").getAsDouble());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** The user's social messages, newest first, each with its post (null once deleted); they count as read. */
    private Reply socialMessages(Req req) {
        int me = SocialData.userId(req.requireUser());
        List<JsonObject> mine = data.socialMsgs.where(m -> mine(m, me));
        mine.sort(Comparator.comparingLong((JsonObject m) -> SocialData.time(m, "createTime"))
                .thenComparingInt(m -> SocialData.id(m, "msgId")).reversed());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject msg : SocialData.page(mine, req.intParam("page"), req.intParam("size"))) {
            JsonObject row;
            synchronized (data.socialMsgs) {
                msg.addProperty("read", true);
                row = msg.deepCopy();
            }
            row.remove("read");
            row.remove("toUserId");
            JsonObject object = data.socialObject(SocialData.id(row, "msgType"), SocialData.id(row, "msgSrcId"));
            row.add("socialObject", object == null ? null : object);
            rows.add(row);
        }
        return Reply.ok(rows);
    }

    static List<Integer> ids(JsonElement array) {
        List<Integer> ids = new ArrayList<>();
        if (array != null && array.isJsonArray()) {
            for (JsonElement e : array.getAsJsonArray()) {
                ids.add(e.getAsInt());
            }
        }
        return ids;
    }
}
