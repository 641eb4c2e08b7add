package unnamed;

import android.content.Context;

import com.hd.hdframe.util.NetworkUtil;

/**
 * Whether a network connection is up, under the names the older screens use.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }

    /**
     * Another name for isNetworkAvailable that gives the same answer.
     */
    public static boolean isAvailable(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }
}
