// Stand-in for Umeng's UMSsoHandler: a third-party sign-in handler that takes the sign-in
// activity's result.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

    public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
