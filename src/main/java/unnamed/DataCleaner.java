package unnamed;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.melravex.bicycle.chat.entity.User;

import java.util.Map;

/**
 * The older version's chat session helper: set up with the application, keeps the chat contact
 * list of the signed-in user, and on logout signs out of chat and drops that list.
 */
public class DataCleaner {
    private static DataCleaner instance;
    private Context context;
    private Map<String, User> contactList;

    /**
     * Synchronized so that two threads cannot each make an instance.
     */
    public static synchronized DataCleaner getInstance() {
        if (instance == null) {
            instance = new DataCleaner();
        }
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context, so the singleton never holds an activity.
        this.context = context.getApplicationContext();
    }

    public void saveContactList(Map<String, User> contactList) {
        this.contactList = contactList;
    }

    /** Signs out of chat and drops the contact list; the callback hears the sign-out's result. */
    public void clean(EMCallBack callback) {
        // The list is dropped before logout reports back, so it is gone even if signing out fails.
        contactList = null;
        EMChatManager.getInstance().logout(callback);
    }
}
