package unnamed;

import com.umeng.socialize.controller.UMSocialService;

import java.util.HashMap;
import java.util.Map;

/**
 * The social service of the older screens, one for each descriptor (e.g. "com.umeng.login").
 */
public class SocialHelper {
    private static final Map<String, UMSocialService> services = new HashMap<>();

    /**
     * Synchronized, so two callers never create two services for one descriptor.
     */
    public static synchronized UMSocialService getService(String descriptor) {
        UMSocialService service = services.get(descriptor);
        // Made on first request, then reused for the life of the process.
        if (service == null) {
            service = new UMSocialService();
            services.put(descriptor, service);
        }
        return service;
    }
}
