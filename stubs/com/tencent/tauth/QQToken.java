package com.tencent.tauth;

import android.text.TextUtils;

/**
 * Stand-in for the QQ open SDK's session token: the app id with the access token and open id
 * that the signed-in QQ account gave it.
 */
public class QQToken {

	final String appId;
	String accessToken;
	String openId;

	QQToken(String appId) {
		this.appId = appId;
	}

	/** The access token that the QQ client issues to this app for the given account. */
	static String accessTokenFor(String appId, String openId) {
		// Real tokens come from QQ's servers; here it is a hash of appId:openId.
		return Integer.toHexString((appId + ":" + openId).hashCode());
	}

	/** True when the token was issued to this app for the QQ account signed in now. */
	public boolean isIssuedFor(String account) {
		return !TextUtils.isEmpty(openId) && openId.equals(account)
				&& accessTokenFor(appId, openId).equals(accessToken);
	}
}
