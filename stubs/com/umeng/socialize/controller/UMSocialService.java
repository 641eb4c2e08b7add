// Stand-in for Umeng's UMSocialService: third-party sign-in is not available on this machine;
// its config holds no sign-in handlers.
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SocializeConfig;

public class UMSocialService {

    private final SocializeConfig config = new SocializeConfig();

    public SocializeConfig getConfig() {
        return config;
    }
}
