// Stand-in for the older Easemob SDK's EMCallBack: the result callback of sign-in.
package com.easemob;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
