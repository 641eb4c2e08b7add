package unnamed;

import com.melravex.bicycle.view.login.RegActivity;
import com.umeng.socialize.controller.UMSocialService;

/**
 * Signs in with a third-party account through the social service: 1 QQ, 2 WeChat, 3 Weibo.
 * The listener hears the platform's user, or the cancel.
 */
public class ThirdLoginHelper {
    /**
     * Indexed by the login type. Index 0 holds null, so only 1 to 3 name a platform; a larger type
     * throws.
     */
    private static final String[] PLATFORMS = {null, "QQ", "WEIXIN", "SINA"};

    private final RegActivity activity;
    private final UMSocialService service;
    private final UMSocialService.AuthListener listener;

    public ThirdLoginHelper(RegActivity activity, UMSocialService service, UMSocialService.AuthListener listener) {
        this.activity = activity;
        this.service = service;
        this.listener = listener;
    }

    public void login(int type) {
        // The type is stored before the sign-in starts, because ThirdLoginListener reads it back
        // when the user comes.
        RegActivity.setThirdLoginType(activity, type);
        service.login(activity, PLATFORMS[type], listener);
    }
}
