package unnamed;

import android.content.Context;

import com.hd.hdframe.model.TaskEntity;
import com.hd.hdframe.util.ErrorLogger;
import com.hd.hdframe.util.HttpUtil;
import com.hd.hdframe.util.NetworkUtil;
import com.melravex.bicycle.entity.person.UserInfo;
import com.melravex.bicycle.entity.person.UserInfoEntity;
import com.melravex.bicycle.entity.person.ter.DeviceInfo;
import com.melravex.bicycle.model.UserManager;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CityCodeLookup;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.PrefUtil;

import java.util.ArrayList;

/**
 * What the older version's BicycleService keeps for the signed-in user: its account, nickname,
 * head picture and profile (the one user the current program has signed in, so both versions
 * read the same), whether the service is connected to the server (it is while the network is
 * up; the service connects again when the network comes back), and the unlocking of a terminal
 * (its device disarmed on the server).
 */
public class BicycleManager {
    private final Context context;
    /**
     * Volatile, so a change made by connect or disconnect on one thread is seen by isConnected on
     * another.
     */
    private volatile boolean connected;

    BicycleManager(Context context) {
        // Only the application context is kept, so no activity or service is held past its life.
        this.context = context.getApplicationContext();
    }

    public void connect() {
        // This reflects the network at the moment of the call only; nothing here updates it later.
        connected = NetworkUtil.isNetworkAvailable(context);
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public String getAccount() {
        return UserManager.getInstance().getUserInfo().getAccount();
    }

    public String getNickname() {
        return UserManager.getInstance().getUserInfo().getNickname();
    }

    /** The head picture's name in the file store. */
    public String getIconUri() {
        return UserManager.getInstance().getUserInfo().getHeadPhoto();
    }

    public UserInfoEntity getUserInfo() {
        return signedInUser(context);
    }

    /** The user signed in to the current program, as the older screens read a user. */
    public static UserInfoEntity signedInUser(Context context) {
        UserInfo user = UserManager.getInstance().getUserInfo();
        UserInfoEntity entity = new UserInfoEntity(user.getAccount(), user.getNickname(), user.getHeadPhoto(),
                CityCodeLookup.getCityByCode(context, user.getCityCode()), 0);
        entity.setXb(user.getGender());
        return entity;
    }

    /**
     * The device the current program has chosen for the signed-in user, as its device list keeps
     * it (DeviceManager's list and index, kept under the user's id); null when there is none.
     */
    public static DeviceInfo currentDevice(Context context) {
        // The list and the index are kept under the user's id, e.g. "user_devs42" and
        // "nowDevIndex42" for id 42.
        int userId = UserManager.getInstance().getAccId();
        String list = PrefUtil.getString(context, "user_devs" + userId);
        if (list == null || list.isEmpty()) {
            return null;
        }
        try {
            ArrayList<DeviceInfo> devices = JsonUtils.getJsonList(list, "result", DeviceInfo.class);
            int index = PrefUtil.getInt(context, "nowDevIndex" + userId);
            // An index not below the list's size falls back to the first device, e.g. index 3 with
            // 2 devices gives the device at 0.
            return devices == null || devices.isEmpty() ? null : devices.get(index < devices.size() ? index : 0);
        } catch (Exception e) {
            // Any failure reading the list is logged and taken as no device.
            ErrorLogger.log(e);
            return null;
        }
    }

    /** Disarms the device of the terminal on the server, on a worker thread. */
    public void unlockTerminal(final String devId) {
        // A null or empty id sends no request.
        if (devId == null || devId.isEmpty()) {
            return;
        }
        // The request runs off the caller's thread; its reply is not read and a failure is only
        // logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The 0 at the end of the path is the status sent for the device.
                    HttpUtil.get(new TaskEntity(AppConstants.SERVER_URL + "/app/dev/updateDefenseStatus/" + devId + "/0.do"));
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
        }).start();
    }
}
