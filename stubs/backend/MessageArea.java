// Stand-in for the app's backend: the message centre's lists besides the social messages: system
// messages ("sysmsg" rows {msgId, content, createTime, userId: the receiver, none for everyone,
// readBy, deletedBy}), special messages shown once ("special" rows {msgId, content, createTime,
// userId?, readBy}), and the alarm history of the user's devices ("rmd" rows {rmdId, devId, type
// (1 track alarm, 2 battery), time (ms), param, info {deviceName, imei}, read}).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

class MessageArea implements Area {
    private final Store store;
    private final Table systemMsgs;
    private final Table specialMsgs;
    private final Table reminders;

    MessageArea(Store store) {
        this.store = store;
        this.systemMsgs = store.table("sysmsg", "msgId");
        this.specialMsgs = store.table("special", "msgId");
        this.reminders = store.table("rmd", "rmdId");
    }

    @Override
    public void register(Router router, Store store) {
        router.on("/app/system/msg/{page}/{size}", req -> {
            int me = SocialData.userId(req.requireUser());
            List<JsonObject> rows = systemMsgs.where(m -> visible(m, me));
            rows.sort(Comparator.comparingLong((JsonObject m) -> SocialData.time(m, "createTime"))
                    .thenComparingInt(m -> SocialData.id(m, "msgId")).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject msg : SocialData.page(rows, req.intParam("page"), req.intParam("size"))) {
                synchronized (systemMsgs) {
                    mark(msg, "readBy", me);
                }
                list.add(shown(msg));
            }
            return Reply.ok(list);
        });
        router.on("/app/system/msg/del/{msgId}", req -> {
            int me = SocialData.userId(req.requireUser());
            JsonObject msg = systemMsgs.get(req.intParam("msgId"));
            if (msg == null || !visible(msg, me)) {
                throw new Fail(Reply.INVALID, "消息不存在");
            }
            synchronized (systemMsgs) {
                mark(msg, "deletedBy", me);
            }
            return Reply.ok(null);
        });
        router.on("/app/system/querySpecialMessage", req -> {
            int me = SocialData.userId(req.requireUser());
            JsonObject msg = specialMsgs.first(m -> addressed(m, me) && !marked(m, "readBy", me));
            return Reply.ok(msg == null ? null : shown(msg));
        });
        router.on("/app/system/updateSpecialRead/{msgId}", req -> {
            int me = SocialData.userId(req.requireUser());
            JsonObject msg = specialMsgs.get(req.intParam("msgId"));
            if (msg == null || !addressed(msg, me)) {
                throw new Fail(Reply.INVALID, "消息不存在");
            }
            synchronized (specialMsgs) {
                mark(msg, "readBy", me);
            }
            return Reply.ok(null);
        });
        router.on("/app/dev/rmd/history/{time}/{size}", req -> {
            int me = SocialData.userId(req.requireUser());
            long before = req.longParam("time") * 1000;
            List<JsonObject> rows = reminders.where(r -> owned(r, me) && SocialData.time(r, "time") < before);
            rows.sort(Comparator.comparingLong((JsonObject r) -> SocialData.time(r, "time")).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject rmd : SocialData.page(rows, 0, req.intParam("size"))) {
                JsonObject row;
                synchronized (reminders) {
                    rmd.addProperty("read", true);
                    row = rmd.deepCopy();
                }
                row.remove("read");
                row.remove("devId");
                list.add(row);
            }
            return Reply.ok(list);
        });
        router.on("/app/dev/deleteRmd", req -> {
            int me = SocialData.userId(req.requireUser());
            JsonElement ids = req.json();
            if (!ids.isJsonArray()) {
                throw new Fail(Reply.INVALID, "body is not a list of ids");
            }
            for (int id : SocialArea.ids(ids)) {
                JsonObject rmd = reminders.get(id);
                if (rmd != null && owned(rmd, me)) {
                    reminders.remove(id);
                }
            }
            return Reply.ok(null);
        });
        router.on("/app/dev/deleteAllRmd", req -> {
            int me = SocialData.userId(req.requireUser());
            for (JsonObject rmd : reminders.where(r -> owned(r, me))) {
                reminders.remove(SocialData.id(rmd, "rmdId"));
            }
            return Reply.ok(null);
        });
    }

    int unreadReminders(int userId) {
        return reminders.where(r -> owned(r, userId) && !(r.has("read") && r.get("read").getAsBoolean())).size();
    }

    int unreadSystemMessages(int userId) {
        return systemMsgs.where(m -> visible(m, userId) && !marked(m, "readBy", userId)).size();
    }

    /** The reminder is of one of the user's devices. */
    private boolean owned(JsonObject rmd, int userId) {
        JsonObject device = store.table("device", "devId").get(SocialData.id(rmd, "devId"));
        return device != null && SocialData.id(device, "userId") == userId;
    }

    private static boolean addressed(JsonObject msg, int userId) {
        return !msg.has("userId") || msg.get("userId").isJsonNull() || SocialData.id(msg, "userId") == userId;
    }

    private static boolean visible(JsonObject msg, int userId) {
        return addressed(msg, userId) && !marked(msg, "deletedBy", userId);
    }

    private static boolean marked(JsonObject msg, String list, int userId) {
        return SocialArea.ids(msg.get(list)).contains(userId);
    }

    private static void mark(JsonObject msg, String list, int userId) {
        if (!msg.has(list) || !msg.get(list).isJsonArray()) {
            msg.add(list, new JsonArray());
        }
        if (!marked(msg, list, userId)) {
            msg.getAsJsonArray(list).add(userId);
        }
    }

    /** {msgId, content, createTime} */
    private static JsonObject shown(JsonObject msg) {
        JsonObject row = new JsonObject();
        row.add("msgId", msg.get("msgId"));
        row.addProperty("content", SocialData.orEmpty(Store.str(msg, "content")));
        row.addProperty("createTime", SocialData.time(msg, "createTime"));
        return row;
    }
}
