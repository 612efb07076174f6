package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK's result listener: one of the three is called per request.
 */
public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
