package com.tencent.connect;

import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.QQToken;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ open SDK's profile request. The profile is that of the account signed in on
 * the QQ client (system properties qq.openid, qq.nickname, qq.gender, qq.figureurl), given only to
 * a token issued for that account.
 */
public class UserInfo {

	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(IUiListener listener) {
		// This stub answers at once from system properties. The SDK's getUserInfo fetches the
		// profile from QQ's server asynchronously.
		if (!token.isIssuedFor(System.getProperty("qq.openid"))) {
			listener.onError(new UiError(-2, "token invalid",
					"the access token and open id are not those of the signed-in account"));
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("nickname", System.getProperty("qq.nickname"));
			json.put("gender", System.getProperty("qq.gender"));
			json.put("figureurl_2", System.getProperty("qq.figureurl"));
		} catch (JSONException e) {
			listener.onError(new UiError(-1, "profile failed", e.toString()));
			return;
		}
		listener.onComplete(json);
	}
}
