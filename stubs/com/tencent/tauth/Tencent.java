package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.connect.share.QQShare;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ open SDK's entry point. No QQ client runs here: the account signed in on it
 * comes from the system properties qq.openid, qq.nickname, qq.gender and qq.figureurl, and shares
 * are handed on as an Intent whose extras are the shared Bundle.
 */
public class Tencent {

	/** Action of the Intent that carries a share to the QQ client. */
	public static final String ACTION_SHARE = "com.tencent.mobileqq.SHARE";
	static final String EXPIRES_IN = "7776000";

	private final QQToken token;

	private Tencent(String appId) {
		token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public QQToken getQQToken() {
		return token;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		// Tokens here do not expire.
		token.accessToken = accessToken;
	}

	public void setOpenId(String openId) {
		token.openId = openId;
	}

	public String getOpenId() {
		return token.openId;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token.accessToken) && !TextUtils.isEmpty(token.openId);
	}

	/** With no account on the QQ client the user backs out; else the client grants a token. */
	public void login(Activity activity, String scope, IUiListener listener) {
		// Here the listener is called at once, with no QQ client or web login shown, while the
		// real SDK reports the login later through onActivityResultData.
		String openId = System.getProperty("qq.openid");
		if (openId == null) {
			listener.onCancel();
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("access_token", QQToken.accessTokenFor(token.appId, openId));
			json.put("expires_in", EXPIRES_IN);
			json.put("openid", openId);
		} catch (JSONException e) {
			listener.onError(new UiError(-1, "login failed", e.toString()));
			return;
		}
		listener.onComplete(json);
	}

	public void logout(Context context) {
		setAccessToken(null, null);
		setOpenId(null);
	}

	/** An image share needs an image URL or a local image path; anything else is handed on. */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		// Here the listener answers at once, while the real SDK reports a share's result only
		// after QQ returns, through onActivityResultData.
		activity.startActivity(new Intent(ACTION_SHARE).putExtras(params));
		if (params.getInt(QQShare.SHARE_TO_QQ_KEY_TYPE) == QQShare.SHARE_TO_QQ_TYPE_IMAGE
				&& TextUtils.isEmpty(params.getString(QQShare.SHARE_TO_QQ_IMAGE_URL))
				&& TextUtils.isEmpty(params.getString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL))) {
			listener.onError(new UiError(-6, "no image", "an image share needs an image"));
		} else {
			listener.onComplete(new JSONObject());
		}
	}
}
