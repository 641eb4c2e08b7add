// Stand-in for the app's backend: image-texts (/app/imagetext) and lives (/app/live): posting,
// the detail, comments, likes and deleting. An image-text row is {imgTxtId, description, address,
// lat, lng, descImages, liveId (0: a post of its own), cTime, createTime, creator, likedUsers,
// comments}; a live row is {liveId, title, description, descImage, deviceId, sTime, eTime (ms),
// status (0 on, 1 paused, 2 closed), privacy, cTime, createTime, avgSpeed, creator, likedUsers,
// comments}. The image-texts of a live are its rows of "imagetext".
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

class PostArea implements Area {
    /** The image-texts of a live come in pages of this size, the first one with the detail. */
    private static final int LIVE_TEXT_PAGE = 5;

    private final SocialData data;
    private Store store;

    PostArea(SocialData data) {
        this.data = data;
    }

    @Override
    public void register(Router router, Store store) {
        this.store = store;
        for (int type : new int[]{SocialData.IMAGETEXT, SocialData.LIVE}) {
            String base = "/app/" + SocialData.TABLES[type];
            router.on(base + "/comment", req -> {
                data.comment(type, req.jsonObject(), req.requireUser());
                return Reply.ok(null);
            });
            router.on(base + "/like/{id}", req -> {
                data.like(type, req.intParam("id"), req.requireUser());
                return Reply.ok(null);
            });
            router.on(base + "/unlike/{id}", req -> {
                data.unlike(type, req.intParam("id"), req.requireUser());
                return Reply.ok(null);
            });
            router.on(base + "/delete/{id}", req -> {
                data.delete(type, req.intParam("id"), req.requireUser());
                return Reply.ok(null);
            });
        }
        router.on("/app/imagetext/create", this::createImageText);
        router.on("/app/imagetext/queryDetail/{id}", req -> {
            int me = SocialData.userId(req.requireUser());
            JsonObject row = data.posts(SocialData.IMAGETEXT).get(req.intParam("id"));
            return Reply.ok(row == null ? null : data.content(SocialData.IMAGETEXT, row, me));
        });
        router.on("/app/live/create", this::createLive);
        router.on("/app/live/queryList/{page}/{size}", req -> lives(req, 0));
        router.on("/app/live/queryMyList/{page}/{size}", req -> lives(req, SocialData.userId(req.requireUser())));
        router.on("/app/live/findStatus", req -> {
            int me = SocialData.userId(req.requireUser());
            JsonArray open = new JsonArray();
            for (JsonObject live : data.posts(SocialData.LIVE).where(l -> SocialData.creatorId(l) == me && !over(l))) {
                JsonObject check = new JsonObject();
                check.add("liveId", live.get("liveId"));
                check.addProperty("deviceId", SocialData.id(live, "deviceId"));
                check.addProperty("status", SocialData.id(live, "status"));
                check.addProperty("privacy", SocialData.id(live, "privacy"));
                check.addProperty("avgSpeed", live.has("avgSpeed") ? live.get("avgSpeed").getAsDouble() : 0);
                check.addProperty("userId", me);
                open.add(check);
            }
            return Reply.ok(open);
        });
        router.on("/app/live/close/{liveId}", req -> {
            JsonObject live = data.post(SocialData.LIVE, req.intParam("liveId"));
            if (SocialData.creatorId(live) != SocialData.userId(req.requireUser())) {
                throw new Fail(Reply.INVALID, "只能结束自己的直播");
            }
            synchronized (data.posts(SocialData.LIVE)) {
                live.addProperty("status", 2);
                live.addProperty("eTime", Math.min(SocialData.time(live, "eTime"), System.currentTimeMillis()));
            }
            return Reply.ok(null);
        });
        router.on("/app/live/queryDetail/{liveId}", req -> {
            int me = SocialData.userId(req.requireUser());
            JsonObject live = data.post(SocialData.LIVE, req.intParam("liveId"));
            JsonObject detail = data.content(SocialData.LIVE, live, me);
            detail.add("imageTexts", liveTexts(SocialData.id(live, "liveId"), me, 1, LIVE_TEXT_PAGE));
            return Reply.ok(detail);
        });
        router.on("/app/live/queryImageTexts/{liveId}/{page}/{size}", req -> {
            int me = SocialData.userId(req.requireUser());
            JsonObject live = data.post(SocialData.LIVE, req.intParam("liveId"));
            JsonObject result = new JsonObject();
            result.add("liveId", live.get("liveId"));
            result.add("imageTexts", liveTexts(SocialData.id(live, "liveId"), me, req.intParam("page"), req.intParam("size")));
            return Reply.ok(result);
        });
    }

    private static boolean over(JsonObject live) {
        return SocialData.id(live, "status") == 2 || SocialData.time(live, "eTime") < System.currentTimeMillis();
    }

    /** {description, location {lat, lng, address}, address?, descImages?, liveId?} */
    private Reply createImageText(Req req) {
        JsonObject user = req.requireUser();
        JsonObject body = req.jsonObject();
        String description = SocialData.orEmpty(Store.str(body, "description"));
        JsonArray images = body.has("descImages") && body.get("descImages").isJsonArray()
                ? body.getAsJsonArray("descImages") : new JsonArray();
        if (description.trim().isEmpty() && images.size() == 0) {
            throw new Fail(Reply.INVALID, "内容为空");
        }
        int liveId = SocialData.id(body, "liveId");
        if (liveId != 0 && SocialData.creatorId(data.post(SocialData.LIVE, liveId)) != SocialData.userId(user)) {
            throw new Fail(Reply.INVALID, "只能在自己的直播中发布图文");
        }
        JsonObject location = body.has("location") && body.get("location").isJsonObject()
                ? body.getAsJsonObject("location") : new JsonObject();
        String address = Store.str(body, "address");
        if (address == null) {
            address = Store.str(location, "address");
        }
        long now = System.currentTimeMillis();
        JsonObject row = new JsonObject();
        row.addProperty("description", description);
        row.addProperty("address", address);
        row.addProperty("lat", location.has("lat") ? location.get("lat").getAsDouble() : 0);
        row.addProperty("lng", location.has("lng") ? location.get("lng").getAsDouble() : 0);
        row.add("descImages", images);
        row.addProperty("liveId", liveId);
        row.addProperty("cTime", now);
        row.addProperty("createTime", now);
        row.add("creator", data.person(SocialData.userId(user)));
        row.add("likedUsers", new JsonArray());
        row.add("comments", new JsonArray());
        return Reply.ok(data.posts(SocialData.IMAGETEXT).insert(row));
    }

    /** {title, description, descImage?, deviceId (one of the user's), sTime, eTime, privacy} */
    private Reply createLive(Req req) {
        JsonObject user = req.requireUser();
        int me = SocialData.userId(user);
        JsonObject body = req.jsonObject();
        String title = Store.str(body, "title");
        if (title == null || title.trim().isEmpty()) {
            throw new Fail(Reply.INVALID, "请输入直播标题");
        }
        int deviceId = SocialData.id(body, "deviceId");
        JsonObject device = store.table("device", "devId").get(deviceId);
        if (device == null || SocialData.id(device, "userId") != me) {
            throw new Fail(Reply.INVALID, "请先绑定一个有效设备");
        }
        long now = System.currentTimeMillis();
        long start = body.has("sTime") ? body.get("sTime").getAsLong() : now;
        long end = SocialData.time(body, "eTime");
        if (end <= start) {
            throw new Fail(Reply.INVALID, "结束时间需晚于开始时间");
        }
        if (!data.posts(SocialData.LIVE).where(l -> SocialData.creatorId(l) == me && !over(l)).isEmpty()) {
            throw new Fail(Reply.INVALID, "请先结束未结束的直播");
        }
        JsonObject row = new JsonObject();
        row.addProperty("title", title.trim());
        row.addProperty("description", SocialData.orEmpty(Store.str(body, "description")));
        row.addProperty("descImage", Store.str(body, "descImage"));
        row.addProperty("deviceId", deviceId);
        row.addProperty("sTime", start);
        row.addProperty("eTime", end);
        row.addProperty("status", 0);
        row.addProperty("privacy", SocialData.id(body, "privacy"));
        row.addProperty("avgSpeed", 0);
        row.addProperty("cTime", now);
        row.addProperty("createTime", now);
        row.add("creator", data.person(me));
        row.add("likedUsers", new JsonArray());
        row.add("comments", new JsonArray());
        return Reply.ok(data.posts(SocialData.LIVE).insert(row));
    }

    /** Lives of everyone (userId 0; public ones) or of the user, newest first, as the list shows them. */
    private Reply lives(Req req, int userId) {
        int me = SocialData.userId(req.requireUser());
        List<JsonObject> rows = data.posts(SocialData.LIVE).where(l -> userId == 0
                ? SocialData.id(l, "privacy") == 0 : SocialData.creatorId(l) == userId);
        rows.sort(Comparator.comparingLong(SocialData::createTime).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject row : SocialData.page(rows, req.intParam("page"), req.intParam("size"))) {
            JsonObject live = data.content(SocialData.LIVE, row, me);
            JsonObject item = new JsonObject();
            item.add("liveId", live.get("liveId"));
            item.add("title", live.get("title"));
            item.add("imgUrl", live.get("descImage"));
            item.add("creator", live.get("creator"));
            item.add("status", live.get("status"));
            item.add("startTime", live.get("sTime"));
            item.add("endTime", live.get("eTime"));
            item.addProperty("duration", (SocialData.time(live, "eTime") - SocialData.time(live, "sTime")) / 3600000.0);
            item.addProperty("createTime", SocialData.createTime(live));
            item.addProperty("interactNum", live.get("likeNum").getAsInt() + live.get("commentNum").getAsInt());
            list.add(item);
        }
        return Reply.ok(list);
    }

    /** Page (from 1) of the live's image-texts, newest first. */
    private JsonArray liveTexts(int liveId, int viewer, int page, int size) {
        List<JsonObject> rows = data.posts(SocialData.IMAGETEXT).where(t -> SocialData.id(t, "liveId") == liveId);
        rows.sort(Comparator.comparingLong(SocialData::createTime).thenComparingInt(t -> SocialData.id(t, "imgTxtId")).reversed());
        JsonArray texts = new JsonArray();
        for (JsonObject row : SocialData.page(rows, page - 1, size)) {
            texts.add(data.content(SocialData.IMAGETEXT, row, viewer));
        }
        return texts;
    }
}
