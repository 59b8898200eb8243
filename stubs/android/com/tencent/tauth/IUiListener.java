package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK's IUiListener: the answer to a QQ request.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();
}
