// Stand-in for the QQ SDK's IUiListener: how a QQ share ends (done, failed, cancelled).
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
