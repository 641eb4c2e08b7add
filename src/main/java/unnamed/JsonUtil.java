package unnamed;

import com.melravex.bicycle.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * JSON reading of the older screens, which name the bean class by an instance of it.
 */
public class JsonUtil {

    /**
     * The JSON object text as a bean of the prototype's class; other text, or none, throws
     * JSONException.
     */
    @SuppressWarnings("unchecked")
    public static <T> T fromJson(String json, T prototype) throws JSONException {
        if (json == null) {
            throw new JSONException("no JSON text");
        }
        // Parsed only to check that the text is a JSON object; a JSONException here stops the bean
        // read.
        new JSONObject(json);
        // The prototype only supplies the class; its field values play no part.
        return JsonUtils.fromJsonClass(json, (Class<T>) prototype.getClass());
    }

    public static <T> T parse(String json, T prototype) throws JSONException {
        return fromJson(json, prototype);
    }

    /** The array under key as beans of the prototype's class; null when the key is missing. */
    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> parseList(String json, String key, T prototype) throws JSONException {
        return JsonUtils.parseList(json, key, (Class<T>) prototype.getClass());
    }
}
