package unnamed;

import android.content.Context;

import com.hd.hdframe.model.TaskEntity;
import com.hd.hdframe.util.ErrorLogger;
import com.hd.hdframe.util.HttpUtil;
import com.hd.hdframe.util.NetworkUtil;
import com.melravex.bicycle.entity.person.UserInfo;
import com.melravex.bicycle.entity.person.UserInfoEntity;
import com.melravex.bicycle.model.UserManager;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CityCodeLookup;

/**
 * What the older version's BicycleService keeps for the signed-in user: its account, nickname,
 * head picture and profile (the one user the current program has signed in, so both versions
 * read the same), whether the service is connected to the server (it is while the network is
 * up; the service connects again when the network comes back), and the unlocking of a terminal
 * (its device disarmed on the server).
 */
public class BicycleManager {
    private final Context context;
    private volatile boolean connected;

    BicycleManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public void connect() {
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

    /** Disarms the device of the terminal on the server, on a worker thread. */
    public void unlockTerminal(final String devId) {
        if (devId == null || devId.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpUtil.get(new TaskEntity(AppConstants.SERVER_URL + "/app/dev/updateDefenseStatus/" + devId + "/0.do"));
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
        }).start();
    }
}
