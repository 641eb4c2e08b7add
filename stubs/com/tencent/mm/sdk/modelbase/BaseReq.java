// Stand-in for the WeChat SDK's BaseReq: a request sent to WeChat, with its kind (getType).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;

    public abstract int getType();
}
