// Stand-in for the QQ sign-in SDK (a sign-in service, not served by any registry here): the
// listener of a login's outcome.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
