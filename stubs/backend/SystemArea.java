// Stand-in for the app's backend: the settings, feedback, upgrade and push endpoints (/app/system,
// preferences of /app/user) and the help pages the app opens.
// Preferences ("preference": devRmd, devRmdSound per user, both on for an account that never set
// them), feedback entries ("feed") and app versions ("version": versionName, description,
// isForceUpgrade, forceUpgradeTime, uploadUrl, versionSize; the APK itself lives in the file
// store) are tables; the push key is kept on the user's row. Help pages ("page": name, html) are
// served as HTML under /app/page/{name}.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

public class SystemArea implements Area {
    /** The pages the app opens (PageNavigator) and the title each starts with. */
    private static final String[][] PAGES = {
            {"problemGuide.html", "常见问题"},
            {"appInstruction.html", "软件使用协议"},
            {"plcInstruction.html", "保险条款"},
    };

    private Store store;

    @Override
    public void register(Router router, Store store) {
        this.store = store;
        Table pages = store.table("page", "pageId");
        for (String[] page : PAGES) {
            JsonObject row = new JsonObject();
            row.addProperty("name", page[0]);
            row.addProperty("html", "<html><head><meta charset=\"utf-8\"><title>" + page[1]
                    + "</title></head><body><h3>" + page[1] + "</h3></body></html>");
            pages.insert(row);
        }
        router.on("/app/user/findPreference", this::findPreference);
        router.on("/app/user/updatePreference", this::updatePreference);
        router.on("/app/user/createFeed", this::createFeed);
        router.on("/app/user/updatePushKey/{pushKey}", this::updatePushKey);
        router.on("/app/system/findLatestVersion/{versionName}", this::findLatestVersion);
        router.on("/app/page/{name}", this::page);
    }

    /** The user's preferences {devRmd, devRmdSound}. */
    private Reply findPreference(Req req) {
        JsonObject user = req.requireUser();
        JsonObject result = new JsonObject();
        synchronized (store) {
            JsonObject row = preference(user);
            result.add("devRmd", row.get("devRmd"));
            result.add("devRmdSound", row.get("devRmdSound"));
        }
        return Reply.ok(result);
    }

    /** Replaces the user's preferences with the body's {devRmd, devRmdSound} (each 0 or 1). */
    private Reply updatePreference(Req req) {
        JsonObject user = req.requireUser();
        JsonObject body = req.jsonObject();
        int devRmd = flag(body, "devRmd");
        int devRmdSound = flag(body, "devRmdSound");
        synchronized (store) {
            JsonObject row = preference(user);
            row.addProperty("devRmd", devRmd);
            row.addProperty("devRmdSound", devRmdSound);
        }
        return Reply.ok(null);
    }

    /** The user's preference row, made (both on) on first use. */
    private JsonObject preference(JsonObject user) {
        int userId = user.get("userId").getAsInt();
        Table table = store.table("preference", "prefId");
        JsonObject row = table.first(r -> r.get("userId").getAsInt() == userId);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("userId", userId);
            row.addProperty("devRmd", 1);
            row.addProperty("devRmdSound", 1);
            table.insert(row);
        }
        return row;
    }

    private static int flag(JsonObject body, String key) {
        JsonElement value = body.get(key);
        if (value == null || value.isJsonNull()) {
            throw new Fail(Reply.INVALID, "缺少" + key);
        }
        int n;
        try {
            n = value.getAsInt();
        } catch (RuntimeException e) {
            throw new Fail(Reply.INVALID, key + "无效");
        }
        if (n != 0 && n != 1) {
            throw new Fail(Reply.INVALID, key + "无效");
        }
        return n;
    }

    private static int intOf(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsInt() : -1;
    }

    /** Keeps the feedback {deviceModel, deviceOS, appVersion, feedType, feedDetail} of the user. */
    private Reply createFeed(Req req) {
        JsonObject user = req.requireUser();
        JsonObject body = req.jsonObject();
        String detail = Store.str(body, "feedDetail");
        if (detail == null || detail.trim().isEmpty()) {
            throw new Fail(Reply.INVALID, "请填写详细说明");
        }
        JsonObject row = new JsonObject();
        row.add("userId", user.get("userId"));
        for (String key : new String[]{"deviceModel", "deviceOS", "appVersion", "feedType", "feedDetail"}) {
            row.add(key, body.get(key));
        }
        row.addProperty("createTime", System.currentTimeMillis());
        store.table("feed", "feedId").insert(row);
        return Reply.ok(null);
    }

    /** Keeps the JPush registration id that pushes to the user go to. */
    private Reply updatePushKey(Req req) {
        JsonObject user = req.requireUser();
        synchronized (store.users) {
            user.addProperty("pushKey", req.param("pushKey"));
        }
        return Reply.ok(null);
    }

    /**
     * The newest version in "version" when it is newer than the app's; null result otherwise. A
     * forced upgrade whose deadline (forceUpgradeTime) has passed is answered with isEnd 1.
     */
    private Reply findLatestVersion(Req req) {
        String current = req.param("versionName");
        JsonObject newest = null;
        for (JsonObject row : store.table("version", "versionId").all()) {
            if (newest == null || compareVersions(Store.str(row, "versionName"), Store.str(newest, "versionName")) > 0) {
                newest = row;
            }
        }
        if (newest == null || compareVersions(Store.str(newest, "versionName"), current) <= 0) {
            return Reply.ok(null);
        }
        JsonObject result = newest.deepCopy();
        boolean ended = intOf(newest, "isForceUpgrade") == 1 && newest.has("forceUpgradeTime")
                && newest.get("forceUpgradeTime").getAsLong() <= System.currentTimeMillis();
        result.addProperty("isEnd", ended ? 1 : 0);
        return Reply.ok(result);
    }

    /** Compares dotted version names part by part as numbers ("2.10" is after "2.9"). */
    static int compareVersions(String a, String b) {
        String[] pa = a == null ? new String[0] : a.split("\\.");
        String[] pb = b == null || b.isEmpty() ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? number(pa[i]) : 0;
            int y = i < pb.length ? number(pb[i]) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    private static int number(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A help page as HTML. */
    private Reply page(Req req) {
        String name = req.param("name");
        JsonObject page = store.table("page", "pageId").first(p -> name.equals(Store.str(p, "name")));
        if (page == null) {
            return Reply.envelope(404, false, Reply.NOT_FOUND, "no such page", null);
        }
        return Reply.bytes("text/html; charset=utf-8", Store.str(page, "html").getBytes(StandardCharsets.UTF_8));
    }
}
