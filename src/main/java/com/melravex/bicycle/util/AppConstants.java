package com.melravex.bicycle.util;

/**
 * Where the app's server and file store are. The system property bicycle.server points the app at
 * a server; without it the app talks to a server on this machine.
 */
public class AppConstants {
    /**
     * Read once when the class loads; setting the property later changes neither this nor the URLs
     * built from it.
     */
    public static final String SERVER_URL = System.getProperty("bicycle.server", "http://127.0.0.1:18080");
    /** Prefix of a stored file: TFS_UPLOAD_URL + the name an upload returned. */
    public static final String TFS_UPLOAD_URL = SERVER_URL + "/v1/tfs/";
    /** Multipart upload; the reply's result lists the stored names, one per part, in order. */
    public static final String MULTI_UPLOAD_URL = SERVER_URL + "/v1/tfs/upload";
    /** Preference key: whether unread messages are waiting. */
    public static final String HAS_UNREAD_MSG_KEY = "has_unread_msg";

    /** The app's folder on external storage, which holds its cached files. */
    public static String getAppDir() {
        return DebugLog.getStorageDir();
    }
}
