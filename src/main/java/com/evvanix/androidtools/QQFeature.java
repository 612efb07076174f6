/*
 * Drives QQ login, logout and sharing through the Tencent SDK for Unity, all as static methods
 * over one lazily made Tencent instance and its UserInfo. Login runs in two steps: the login
 * listener stores the token and open id, then getUserInfo fetches the profile. The result, a JSON
 * string, "error" or "cancel", goes to the Unity object and method saved by login. Share calls
 * build a Bundle of QQShare keys and hand it to doShareToQQ, which posts the SDK call to the main
 * thread. Each public entry first calls createInsdance, so callers need no setup order.
 */
package com.evvanix.androidtools;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.connect.UserInfo;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class QQFeature {

	private static final String APP_ID = "YOUR_QQ_APP_ID";
	private static Tencent mTencent;
	private static Object mMainHandlerLock = new Object();
	private static Handler mMainHandler = null;

	private static UserInfo mUserInfo;
	/**
	 * These name the Unity target for both login steps. A new login call overwrites them, so the
	 * results of an earlier pending login go to the newer target.
	 */
	private static String loginCallbackGoName;
	private static String loginCallbackFuncName;
	// 分享的扩展字段
	private static int mExtraFlag = 0x00;

	public static void createInsdance() {
		// Only the first call builds the instance, using the activity that is current at that
		// moment; later calls do nothing.
		if (mTencent == null) {
			// 第一个参数是应用的APP ID。
			// 第二个参数为Context上下文。
			mTencent = Tencent.createInstance(APP_ID, UnityPlayer.currentActivity.getApplicationContext());
			mUserInfo = new UserInfo(UnityPlayer.currentActivity, mTencent.getQQToken());
		}
	}
	
	public static void login(String callbackGoName, String callbackFuncName) {
		createInsdance();
		loginCallbackGoName = callbackGoName;
		loginCallbackFuncName = callbackFuncName;
		Log.d("click login", mTencent.isSessionValid()+"");
		// When the session is already valid, nothing is sent to Unity; only a fresh login reaches
		// the listener below.
		if (!mTencent.isSessionValid()) {
			Log.d("start login", "");
			mTencent.login(UnityPlayer.currentActivity, "all", new IUiListener() {
				@Override
				public void onError(UiError e) {
					Log.d("login onError", "code:" + e.errorCode + ", msg:" + e.errorMessage + ", detail:" + e.errorDetail);
					AndroidUtils.sendToUnity(loginCallbackGoName, loginCallbackFuncName, "error");
				}
				
				@Override
				public void onComplete(Object response) {
					JSONObject json = (JSONObject) response;
					Log.d("login onComplete", "received");
					try {
						String token = json.getString("access_token");
						String expires = json.getString("expires_in");
						String openId = json.getString("openid");
						// If any of the three values is empty, no message goes to Unity. Otherwise
						// the session is set, and the profile fetch sends the final reply.
						if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
								&& !TextUtils.isEmpty(openId)) {
							mTencent.setAccessToken(token, expires);
							mTencent.setOpenId(openId);
							getUserInfo();
						}
					} catch(Exception e) {
						// A missing key makes getString throw, which lands here and reports
						// "error".
						Log.d("login onComplete", e.toString());
						AndroidUtils.sendToUnity(loginCallbackGoName, loginCallbackFuncName, "error");
					}
				}
				
				@Override
				public void onCancel() {
					Log.d("login onCancel", "");
					AndroidUtils.sendToUnity(loginCallbackGoName, loginCallbackFuncName, "cancel");
				}
			});
		}
	}
	
	private static void getUserInfo() {
		createInsdance();
		Log.d("downloadUserInfo", "");
		mUserInfo.getUserInfo(new IUiListener() {
			@Override
			public void onError(UiError e) {
				Log.d("getUserInfo onError", "code:" + e.errorCode + ", msg:" + e.errorMessage + ", detail:" + e.errorDetail);
				AndroidUtils.sendToUnity(loginCallbackGoName, loginCallbackFuncName, "error");
			}
			
			@Override
			public void onComplete(Object response) {
				JSONObject json = (JSONObject) response;
				Log.d("getUserInfo onComplete", json.toString());
				try {
					// The reply has the same shape as the WeChat path, with type "qq" telling them
					// apart, e.g. {"openId":…,"nickname":…,"gender":…,"headImgUrl":…,"type":"qq"}.
					JSONObject jsonMsg = new JSONObject();
					jsonMsg.put("openId", mTencent.getOpenId());
					jsonMsg.put("nickname", json.getString("nickname"));
					jsonMsg.put("gender", json.getString("gender"));
					jsonMsg.put("headImgUrl", json.getString("figureurl_2"));
					jsonMsg.put("type", "qq");
					AndroidUtils.sendToUnity(loginCallbackGoName, loginCallbackFuncName, jsonMsg.toString());
				} catch(Exception e) {
					Log.d("getUserInfo error", e.toString());
					AndroidUtils.sendToUnity(loginCallbackGoName, loginCallbackFuncName, "error");
				}
			}
			
			@Override
			public void onCancel() {
				Log.d("getUserInfo onCancel", "");
				AndroidUtils.sendToUnity(loginCallbackGoName, loginCallbackFuncName, "cancel");
			}
		});
	}
	
	/**
	 * 注销用户
	 */
	public static void logout() {
		createInsdance();
		Log.d("logout", "");
		mTencent.logout(UnityPlayer.currentActivity);
	}

	public static void shareDefault(int shareType, String title, String summary,
			String imageUrl, String appName, String targetUrl) {
		createInsdance();
		final Bundle params = new Bundle();

		// Image shares carry no title, link or summary; every other share type gets all three.
		if (shareType != QQShare.SHARE_TO_QQ_TYPE_IMAGE) {
			params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
			params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
			params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
		}

		// For an image share, imageUrl is taken as a local file path; for other types it is a
		// remote image address.
		if (shareType == QQShare.SHARE_TO_QQ_TYPE_IMAGE) {
			params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imageUrl);
		} else {
			params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
		}

		params.putString(shareType == QQShare.SHARE_TO_QQ_TYPE_IMAGE ? QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL : QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);       
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, appName);
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, shareType);
		// mExtraFlag is never changed in this class, so this is always 0.
		params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, mExtraFlag);
		doShareToQQ(params);
	}

	public static void share(String title, String isLocal, String targetUrl, String appName) {
		createInsdance();
		final Bundle params = new Bundle();
		// Only the exact string "1" marks targetUrl as a local file; null or any other value
		// treats it as a remote image address. This method always sends an image share, so
		// targetUrl is the image location, not a link.
		if ("1".equals(isLocal)) {
			params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, targetUrl);
		} else {
			params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, targetUrl);
		}
		params.putString("1".equals(isLocal) ? QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL : QQShare.SHARE_TO_QQ_IMAGE_URL, targetUrl);
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, appName);
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
		params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, mExtraFlag);
		doShareToQQ(params);
	}

	private static void doShareToQQ(final Bundle params) {
		createInsdance();
		// Posting to the main-looper handler makes shareToQQ run on the UI thread, whichever
		// thread the call came from. The null check runs at that later time.
		getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (mTencent != null) {
					mTencent.shareToQQ(UnityPlayer.currentActivity, params,
							qqShareListener);
				}
			}
		});
	}

	static IUiListener qqShareListener = new IUiListener() {
		// Cancel is silent, while success and failure each show a short toast on the current
		// activity.
		@Override
		public void onCancel() {}

		@Override
		public void onComplete(Object response) {
			Toast.makeText(UnityPlayer.currentActivity, "分享成功", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(UnityPlayer.currentActivity, "分享失败", Toast.LENGTH_SHORT)
					.show();
		}
	};

	/**
	 * Behaves like qqShareListener, except that cancel also shows a toast.
	 */
	static IUiListener qZoneShareListener = new IUiListener() {
		@Override
		public void onComplete(Object response) {
			Toast.makeText(UnityPlayer.currentActivity, "分享成功", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(UnityPlayer.currentActivity, "分享失败", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(UnityPlayer.currentActivity, "已取消",
					Toast.LENGTH_SHORT).show();
		}
	};

	public static Handler getMainHandler() {
		// Double-checked creation: the lock is taken only while no handler exists, and the second
		// check stops two threads from each building one.
		if (mMainHandler == null) {
			synchronized (mMainHandlerLock) {
				if (mMainHandler == null) {
					mMainHandler = new Handler(Looper.getMainLooper());
				}
			}
		}
		return mMainHandler;
	}
}
