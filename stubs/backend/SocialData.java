// Stand-in for the app's backend: what the community endpoints share: users as the posts show
// them, follows ("attention" rows {userId: the follower, targetId}), the posts of the four kinds
// (the shared tables "imagetext", "live", "trackshare", "route"), read as feed items, and social
// messages ("socialmsg" rows) written when someone likes, comments or replies.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class SocialData {
    /** Feed item types, as the app numbers them. */
    static final int IMAGETEXT = 0, LIVE = 1, TRACKSHARE = 2, ROUTE = 3;
    static final String[] TABLES = {"imagetext", "live", "trackshare", "route"};
    static final String[] ID_FIELDS = {"imgTxtId", "liveId", "shareId", "routeId"};
    /** Social message actions. */
    static final int LIKED = 0, COMMENTED = 1, REPLIED = 2;

    final Store store;
    final Table attention;
    final Table socialMsgs;

    SocialData(Store store) {
        this.store = store;
        this.attention = store.table("attention", "attentionId");
        this.socialMsgs = store.table("socialmsg", "msgId");
    }

    Table posts(int type) {
        return store.table(TABLES[type], ID_FIELDS[type]);
    }

    static int id(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsInt() : 0;
    }

    static long time(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsLong() : 0;
    }

    static int userId(JsonObject user) {
        return user.get("userId").getAsInt();
    }

    /** A user as posts name it: {accId, nickname, photoUrl}. */
    JsonObject person(int userId) {
        JsonObject user = store.users.get(userId);
        JsonObject person = new JsonObject();
        person.addProperty("accId", userId);
        person.addProperty("nickname", user == null ? "" : orEmpty(Store.str(user, "nickname")));
        person.addProperty("photoUrl", user == null ? "" : orEmpty(Store.str(user, "headPhoto")));
        return person;
    }

    static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    // ---- follows ----

    synchronized boolean follows(int userId, int targetId) {
        return attention.first(a -> id(a, "userId") == userId && id(a, "targetId") == targetId) != null;
    }

    synchronized void follow(int userId, int targetId) {
        if (!follows(userId, targetId)) {
            JsonObject row = new JsonObject();
            row.addProperty("userId", userId);
            row.addProperty("targetId", targetId);
            attention.insert(row);
        }
    }

    synchronized void unfollow(int userId, int targetId) {
        for (JsonObject a : attention.where(a -> id(a, "userId") == userId && id(a, "targetId") == targetId)) {
            attention.remove(id(a, "attentionId"));
        }
    }

    /** The users that userId follows (type 1), his fans (0) or his friends, who follow each other (2). */
    synchronized List<Integer> relations(int userId, int type) {
        List<Integer> ids = new ArrayList<>();
        for (JsonObject user : store.users.all()) {
            int other = userId(user);
            if (other == userId) {
                continue;
            }
            boolean following = follows(userId, other);
            boolean fan = follows(other, userId);
            if ((type == 1 && following) || (type == 0 && fan) || (type == 2 && following && fan)) {
                ids.add(other);
            }
        }
        return ids;
    }

    /** As the friend lists show it: 0 not followed, 1 followed, 2 following each other. */
    int listRelation(int viewer, int other) {
        if (!follows(viewer, other)) {
            return 0;
        }
        return follows(other, viewer) ? 2 : 1;
    }

    /** A user as the friend and relation lists show him. */
    JsonObject friendRow(int viewer, JsonObject user) {
        JsonObject row = new JsonObject();
        row.addProperty("userId", userId(user));
        row.addProperty("nickname", orEmpty(Store.str(user, "nickname")));
        row.addProperty("headPhoto", orEmpty(Store.str(user, "headPhoto")));
        row.addProperty("cityCode", Store.str(user, "cityCode"));
        row.addProperty("distance", 0);
        row.addProperty("isLiked", 0);
        row.addProperty("relation", listRelation(viewer, userId(user)));
        return row;
    }

    // ---- posts ----

    /** A copy of the post as the app reads it, for the viewer: never without creator, likes and comments. */
    JsonObject content(int type, JsonObject row, int viewer) {
        JsonObject c;
        synchronized (posts(type)) {
            c = row.deepCopy();
        }
        int creatorId = creatorId(c);
        if (!c.has("creator") || !c.get("creator").isJsonObject()) {
            c.add("creator", person(creatorId));
        }
        if (!c.has("likedUsers") || !c.get("likedUsers").isJsonArray()) {
            c.add("likedUsers", new JsonArray());
        }
        if (!c.has("comments") || !c.get("comments").isJsonArray()) {
            c.add("comments", new JsonArray());
        }
        c.addProperty("likeNum", c.getAsJsonArray("likedUsers").size());
        c.addProperty("commentNum", c.getAsJsonArray("comments").size());
        c.addProperty("isLiked", likedBy(c, viewer) ? 1 : 0);
        if (!c.has("cTime")) {
            c.addProperty("cTime", createTime(c));
        }
        return c;
    }

    /** The creator of a post: its creator's accId, or the userId/accId it was written with. */
    static int creatorId(JsonObject row) {
        if (row.has("creator") && row.get("creator").isJsonObject()) {
            return id(row.getAsJsonObject("creator"), "accId");
        }
        return row.has("userId") ? id(row, "userId") : id(row, "accId");
    }

    static long createTime(JsonObject row) {
        return row.has("createTime") ? time(row, "createTime") : time(row, "cTime");
    }

    static boolean likedBy(JsonObject row, int userId) {
        if (!row.has("likedUsers") || !row.get("likedUsers").isJsonArray()) {
            return false;
        }
        for (JsonElement e : row.getAsJsonArray("likedUsers")) {
            if (id(e.getAsJsonObject(), "accId") == userId) {
                return true;
            }
        }
        return false;
    }

    /** Shown in the feeds: public posts; an image-text posted into a live is shown in the live. */
    static boolean inFeed(int type, JsonObject row) {
        if (row.has("privacy") && id(row, "privacy") != 0) {
            return false;
        }
        return type != IMAGETEXT || id(row, "liveId") == 0;
    }

    /** The feed items {type, createTime, result} of the user (or of everyone when userId is 0), newest first. */
    List<JsonObject> feed(int userId, int viewer) {
        List<JsonObject> items = new ArrayList<>();
        for (int type = 0; type < TABLES.length; type++) {
            final int t = type;
            for (JsonObject row : posts(type).where(r -> inFeed(t, r) && (userId == 0 || creatorId(r) == userId))) {
                JsonObject item = new JsonObject();
                item.addProperty("type", type);
                item.addProperty("createTime", createTime(row));
                item.add("result", content(type, row, viewer));
                items.add(item);
            }
        }
        items.sort(Comparator.comparingLong((JsonObject i) -> i.get("createTime").getAsLong()).reversed());
        return items;
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, page) * Math.max(0, size);
        if (from >= all.size() || size <= 0) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    // ---- likes, comments and the messages they leave ----

    JsonObject post(int type, int id) {
        JsonObject row = posts(type).get(id);
        if (row == null) {
            throw new Fail(Reply.INVALID, "此动态已被删除");
        }
        return row;
    }

    void like(int type, int id, JsonObject user) {
        JsonObject row = post(type, id);
        int me = userId(user);
        synchronized (posts(type)) {
            if (!row.has("likedUsers") || !row.get("likedUsers").isJsonArray()) {
                row.add("likedUsers", new JsonArray());
            }
            if (likedBy(row, me)) {
                return;
            }
            row.getAsJsonArray("likedUsers").add(person(me));
            row.addProperty("likeNum", row.getAsJsonArray("likedUsers").size());
        }
        leaveMessage(type, id, creatorId(row), me, LIKED, "", null);
    }

    void unlike(int type, int id, JsonObject user) {
        JsonObject row = post(type, id);
        int me = userId(user);
        synchronized (posts(type)) {
            if (!row.has("likedUsers") || !row.get("likedUsers").isJsonArray()) {
                return;
            }
            JsonArray liked = row.getAsJsonArray("likedUsers");
            for (int i = liked.size() - 1; i >= 0; i--) {
                if (id(liked.get(i).getAsJsonObject(), "accId") == me) {
                    liked.remove(i);
                }
            }
            row.addProperty("likeNum", liked.size());
        }
    }

    /** {cmtObjId, content, userId} comments on the post; {cmtObjId, content, replyUsrId} answers a user. */
    void comment(int type, JsonObject body, JsonObject user) {
        int id = id(body, "cmtObjId");
        String content = Store.str(body, "content");
        if (content == null || content.trim().isEmpty()) {
            throw new Fail(Reply.INVALID, "评论内容为空");
        }
        JsonObject row = post(type, id);
        int me = userId(user);
        int replyTo = body.has("replyUsrId") ? id(body, "replyUsrId") : 0;
        JsonObject comment = new JsonObject();
        synchronized (posts(type)) {
            if (!row.has("comments") || !row.get("comments").isJsonArray()) {
                row.add("comments", new JsonArray());
            }
            JsonArray comments = row.getAsJsonArray("comments");
            int last = 0;
            for (JsonElement e : comments) {
                last = Math.max(last, id(e.getAsJsonObject(), "cmtId"));
            }
            comment.addProperty("cmtId", last + 1);
            comment.addProperty("time", System.currentTimeMillis());
            comment.addProperty("content", content);
            comment.add("creator", person(me));
            if (replyTo > 0) {
                comment.add("replyUser", person(replyTo));
            }
            comments.add(comment);
            row.addProperty("commentNum", comments.size());
        }
        if (replyTo > 0) {
            leaveMessage(type, id, replyTo, me, REPLIED, content, person(replyTo));
        } else {
            leaveMessage(type, id, creatorId(row), me, COMMENTED, content, null);
        }
    }

    /** Deletes the post if the user made it. */
    void delete(int type, int id, JsonObject user) {
        JsonObject row = post(type, id);
        if (creatorId(row) != userId(user)) {
            throw new Fail(Reply.INVALID, "只能删除自己的动态");
        }
        posts(type).remove(id);
    }

    private void leaveMessage(int type, int srcId, int toUserId, int fromUserId, int action, String content,
                              JsonObject replyInfo) {
        if (toUserId == fromUserId || store.users.get(toUserId) == null) {
            return;
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("toUserId", toUserId);
        msg.addProperty("msgType", type);
        msg.addProperty("msgSrcId", srcId);
        msg.addProperty("msgAction", action);
        msg.addProperty("msgContent", content);
        msg.addProperty("createTime", System.currentTimeMillis());
        msg.add("msgFromUser", person(fromUserId));
        if (replyInfo != null) {
            msg.add("replyInfo", replyInfo);
        }
        msg.addProperty("read", false);
        socialMsgs.insert(msg);
    }

    /** What a social message names of its post: images and text; null once the post is gone. */
    JsonObject socialObject(int type, int id) {
        if (type < 0 || type >= TABLES.length) {
            return null;
        }
        JsonObject row = posts(type).get(id);
        if (row == null) {
            return null;
        }
        List<String> images = new ArrayList<>();
        for (String field : new String[]{"descImages"}) {
            if (row.has(field) && row.get(field).isJsonArray()) {
                for (JsonElement e : row.getAsJsonArray(field)) {
                    images.add(e.getAsString());
                }
            }
        }
        for (String field : new String[]{"descImage", "imageUrl", "imgUrl"}) {
            String s = Store.str(row, field);
            if (s != null && !s.isEmpty()) {
                images.add(s);
            }
        }
        String text = null;
        for (String field : new String[]{"description", "content", "title", "trackName", "routeName"}) {
            text = Store.str(row, field);
            if (text != null && !text.isEmpty()) {
                break;
            }
        }
        JsonObject object = new JsonObject();
        object.addProperty("srcObjectImgUrls", String.join(";", images));
        object.addProperty("srcObjectContent", orEmpty(text));
        return object;
    }
}
