package unnamed;

import com.melravex.bicycle.entity.person.PersonalInformationEntity;
import com.melravex.bicycle.entity.person.UserInfo;
import com.melravex.bicycle.model.AccountManager;
import com.melravex.bicycle.view.personal.setting.UpdateInfoActivity;

/**
 * Shows the profile the older profile screen has just drawn everywhere else too: the signed-in
 * user's nickname, head picture, gender and phone, as the current program's screens read them.
 */
public class PersonalInfoDisplay {

    /**
     * The activity is not kept.
     */
    public PersonalInfoDisplay(UpdateInfoActivity activity) {
    }

    public void show(PersonalInformationEntity info) {
        UserInfo user = AccountManager.getInstance().getUserInfo();
        // Only the signed-in user's own profile is copied; without a user, or for someone else's
        // account, nothing changes.
        if (user == null || info.getAccount() == null || !info.getAccount().equals(user.getAccount())) {
            return;
        }
        user.setNickname(info.getNickname());
        user.setHeadPhoto(info.getIconUri());
        user.setGender(info.getGender());
        // A missing phone keeps the stored one; the other fields are overwritten even with null.
        if (info.getPhone() != null) {
            user.setTelephone(info.getPhone());
        }
        // The changed info is set back through the manager.
        AccountManager.getInstance().setUserInfo(user);
    }
}
