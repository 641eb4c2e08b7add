package unnamed;

import com.hd.hdframe.model.TaskEntity;
import com.hd.hdframe.util.ErrorLogger;
import com.hd.hdframe.util.HttpUtil;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The blocking server calls of the older screens' loaders, run on their worker threads: each
 * reads the reply envelope {success, errorCode, message, result} and gives what the loader needs,
 * or null (false) when the call or the reply failed.
 */
final class ServerReplies {

    private ServerReplies() {
    }

    /** SERVER_URL + path + ".do". */
    static String url(String path) {
        return AppConstants.SERVER_URL + path + ".do";
    }

    /** A path segment: the text URL-encoded, spaces as %20. */
    static String encode(String text) {
        try {
            // Null counts as empty text. URLEncoder writes a space as '+', which a path would read
            // as a plus, hence %20: "a b" gives "a%20b".
            return URLEncoder.encode(text == null ? "" : text, "UTF-8").replace("+", "%20");
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 is always supported by Java, so this is not reached in practice.
            throw new IllegalStateException(e);
        }
    }

    /** The reply of a GET, when it succeeded. */
    static JSONObject get(String url) {
        return succeeded(call(url, null));
    }

    /** The reply of a POST of the JSON body, when it succeeded. */
    static JSONObject post(String url, String json) {
        // A null body becomes empty text so the call still goes out as a POST, since call treats
        // only a null json as a GET.
        return succeeded(call(url, json == null ? "" : json));
    }

    /** The reply envelope of a GET (json null) or POST, whether it succeeded or not; null if none came. */
    static JSONObject reply(String url, String json) {
        // Unlike get and post, this returns the envelope even when success is false, so its
        // errorCode and message can be read.
        String body = call(url, json);
        if (body == null) {
            return null;
        }
        try {
            return new JSONObject(body);
        } catch (Exception e) {
            ErrorLogger.log(e);
            return null;
        }
    }

    /** A JSON object of a reply as an object of the type; null for null. */
    static <T> T read(JSONObject json, Class<T> type) {
        return json == null ? null : JsonUtils.fromJsonClass(json.toString(), type);
    }

    /** The result list of a GET; empty for a null result. */
    static <T> ArrayList<T> list(String url, Class<T> type) {
        return list(url, null, type);
    }

    /** The result list of a GET (json null) or a POST of the JSON body; empty for a null result. */
    static <T> ArrayList<T> list(String url, String json, Class<T> type) {
        JSONObject reply = succeeded(call(url, json));
        if (reply == null) {
            // A failure gives null, which callers keep apart from an empty list, meaning success
            // with no results.
            return null;
        }
        try {
            ArrayList<T> list = JsonUtils.getJsonList(reply.toString(), "result", type);
            // A null result becomes an empty list, so success never comes back as null.
            return list != null ? list : new ArrayList<T>();
        } catch (Exception e) {
            ErrorLogger.log(e);
            return null;
        }
    }

    /** The result of a GET as an object of the type; null for a failure or a null result. */
    static <T> T object(String url, Class<T> type) {
        JSONObject reply = get(url);
        if (reply == null) {
            return null;
        }
        try {
            // A missing or null result gives null, the same as a failure.
            return JsonUtils.getJsonObject(reply.toString(), "result", type);
        } catch (Exception e) {
            ErrorLogger.log(e);
            return null;
        }
    }

    /** Uploads the files to the file store; their stored names in order, or null. */
    static ArrayList<String> upload(ArrayList<String> paths) {
        try {
            String body = HttpUtil.upload(new TaskEntity(), AppConstants.MULTI_UPLOAD_URL,
                    paths.toArray(new String[0]));
            JSONObject reply = succeeded(body);
            if (reply == null) {
                return null;
            }
            // getJSONArray throws when result is missing or is not an array; the catch then
            // returns null.
            JSONArray names = reply.getJSONArray("result");
            ArrayList<String> stored = new ArrayList<String>();
            for (int i = 0; i < names.length(); i++) {
                stored.add(names.getString(i));
            }
            return stored;
        } catch (Exception e) {
            ErrorLogger.log(e);
            return null;
        }
    }

    private static String call(String url, String json) {
        try {
            TaskEntity task = new TaskEntity(url, json);
            // Only a null json makes a GET; any other value, empty text included, makes a POST.
            return json == null ? HttpUtil.get(task) : HttpUtil.post(task);
        } catch (Exception e) {
            ErrorLogger.log(e);
            return null;
        }
    }

    private static JSONObject succeeded(String body) {
        if (body == null) {
            return null;
        }
        try {
            JSONObject reply = new JSONObject(body);
            // A missing or false success makes the reply count as failed, whatever its result
            // holds.
            return reply.optBoolean("success") ? reply : null;
        } catch (Exception e) {
            ErrorLogger.log(e);
            return null;
        }
    }
}
