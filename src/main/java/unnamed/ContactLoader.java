package unnamed;

import android.content.Context;

import com.melravex.bicycle.chat.entity.User;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.PrefUtil;

import java.util.List;

/**
 * Keeps the older version's chat contact entries on this phone (in the preferences, as JSON).
 */
public class ContactLoader {
    private final Context context;

    public ContactLoader(Context context) {
        this.context = context;
    }

    public void saveContacts(List<User> contacts) {
        // Stored under "chatContacts" as JSON of the whole list; each save replaces the one
        // before.
        PrefUtil.putString(context, "chatContacts", JsonUtils.toJson2(contacts));
    }
}
