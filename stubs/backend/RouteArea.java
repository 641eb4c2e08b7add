// Stand-in for the app's backend: the route endpoints (/app/route). A saved route is a row of
// table "route" (routeId) in the shape of its detail: {routeId, routeName, imageUrl, mileage (km),
// privacy, createTime, points [{address, lat, lng, routeId, seq}], creator, likeNum, commentNum,
// likedUsers, comments}; likes and comments are kept with TraceArea's helpers.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class RouteArea implements Area {
    private Store store;

    @Override
    public void register(Router router, Store store) {
        this.store = store;
        router.on("/app/route/create", this::create);
        router.on("/app/route/queryRoutes/{accId}", req -> {
            req.requireUser();
            int accId = req.intParam("accId");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject row : routes().where(r -> creatorId(r) == accId)) {
                synchronized (row) {
                    found.add(row.deepCopy());
                }
            }
            found.sort(Comparator.comparingLong((JsonObject r) -> r.get("createTime").getAsLong()).reversed());
            return Reply.ok(found);
        });
        router.on("/app/route/queryDetail/{routeId}", req -> {
            JsonObject viewer = req.requireUser();
            return Reply.ok(TraceArea.detailFor(route(req.intParam("routeId")), viewer));
        });
        router.on("/app/route/like/{routeId}", req -> {
            TraceArea.like(route(req.intParam("routeId")), req.requireUser(), true);
            return Reply.ok(null);
        });
        router.on("/app/route/unlike/{routeId}", req -> {
            TraceArea.like(route(req.intParam("routeId")), req.requireUser(), false);
            return Reply.ok(null);
        });
        router.on("/app/route/comment", req -> {
            JsonObject user = req.requireUser();
            JsonObject body = req.jsonObject();
            TraceArea.comment(route(TraceArea.intField(body, "cmtObjId")), user, body, store);
            return Reply.ok(null);
        });
        router.on("/app/route/delete/{routeId}", req -> {
            JsonObject user = req.requireUser();
            JsonObject row = route(req.intParam("routeId"));
            TraceArea.requireCreator(row, user);
            routes().remove(row.get("routeId").getAsInt());
            return Reply.ok(null);
        });
    }

    private Table routes() {
        return store.table("route", "routeId");
    }

    private JsonObject route(int routeId) {
        JsonObject row = routes().get(routeId);
        if (row == null) {
            throw new Fail(Reply.INVALID, "此路线已删除");
        }
        return row;
    }

    private static int creatorId(JsonObject row) {
        return row.getAsJsonObject("creator").get("accId").getAsInt();
    }

    /** {routeName, imgUrl, privacy, points [{lat, lng, seq, address, ...}], mileage}: two points at least. */
    private Reply create(Req req) {
        JsonObject user = req.requireUser();
        JsonObject body = req.jsonObject();
        String name = Store.str(body, "routeName");
        JsonArray points = body.has("points") && body.get("points").isJsonArray() ? body.getAsJsonArray("points") : null;
        if (name == null || name.trim().isEmpty()) {
            throw new Fail(Reply.INVALID, "路线名称不能为空");
        }
        if (points == null || points.size() < 2) {
            throw new Fail(Reply.INVALID, "路线至少需要起点和终点");
        }
        JsonObject row = new JsonObject();
        row.addProperty("routeName", name);
        row.addProperty("imageUrl", Store.str(body, "imgUrl"));
        row.addProperty("mileage", body.has("mileage") ? body.get("mileage").getAsDouble() : 0);
        row.addProperty("privacy", body.has("privacy") ? body.get("privacy").getAsInt() : 0);
        row.addProperty("createTime", System.currentTimeMillis());
        row.add("creator", TraceArea.creator(user));
        row.addProperty("likeNum", 0);
        row.addProperty("commentNum", 0);
        row.add("likedUsers", new JsonArray());
        row.add("comments", new JsonArray());
        row.add("points", new JsonArray());
        int routeId = routes().insert(row);
        JsonArray stored = new JsonArray();
        for (JsonElement element : points) {
            JsonObject point = element.getAsJsonObject();
            JsonObject kept = new JsonObject();
            kept.addProperty("address", Store.str(point, "address"));
            kept.add("lat", point.get("lat"));
            kept.add("lng", point.get("lng"));
            kept.addProperty("routeId", routeId);
            kept.add("seq", point.get("seq"));
            stored.add(kept);
        }
        synchronized (row) {
            row.add("points", stored);
        }
        return Reply.ok(null);
    }
}
