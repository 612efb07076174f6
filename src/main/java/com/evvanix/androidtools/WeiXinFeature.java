/*
 * Wraps the WeChat SDK for Unity: registering the app, OAuth login, and sharing text, images or
 * web pages to a chat or to the timeline. Login starts with authRequest and continues in
 * getTokenByCode, which swaps a code for an open id and token over HTTPS and then fetches the
 * profile. The final JSON, or "error", goes to the Unity target saved by authRequest. Share
 * methods call registerApp first, build a WXMediaMessage and send it as a SendMessageToWX.Req.
 * Image and web-page shares attach a JPEG thumbnail made by resizeBitmap and bmpToByteArray.
 */
package com.evvanix.androidtools;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import com.evvanix.androidtools.AndroidUtils.HttpCallback;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信分享的Unity代码接口
 */
public class WeiXinFeature {

	private static final int THUMB_SIZE = 150;
	public static final String APP_ID = "YOUR_WX_APP_ID"; // APPID
	/**
	 * Stays null until registerApp runs. authRequest and logoutWeiXin use it without creating it,
	 * so registerApp must come first.
	 */
	public static IWXAPI api;// 微信Api
	public static String authCallbackGoName;
	public static String authCallbackFuncName;

	/**
	 * 把当前程序注册到微信客户端
	 */
	public static void registerApp() {
		if (api == null) {
			api = WXAPIFactory.createWXAPI(UnityPlayer.currentActivity, APP_ID, false);
		}
		api.registerApp(APP_ID);
	}
	
	public static void authRequest(String callbackGoName, String callbackFuncName) {
		Log.d("WeiXin", "authRequest");
		authCallbackGoName = callbackGoName;
		authCallbackFuncName = callbackFuncName;
		final SendAuth.Req req = new SendAuth.Req();
		// Asks for the user-info scope; the state value is a fixed string.
		req.scope = "snsapi_userinfo";
		req.state = "none";
		api.sendReq(req);
	}
	
	/**
	 * Exchanges the auth code for openid and token, then fetches the profile. A failed request
	 * sends "error" to Unity.
	 */
	public static void getTokenByCode(String code) {
		String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
				+ APP_ID + "&code=" + code + "&grant_type=authorization_code";
		// Both HTTP callbacks run on the thread that HttpGet starts, so sendToUnity is called from
		// that worker thread.
		AndroidUtils.HttpGet(url, new HttpCallback() {
			@Override
			public void callback(int error, String result) {
				Log.d("getTokenByCode", "error = " + error);
				// Invalid JSON, or a body missing openid or access_token, is caught as
				// JSONException and also ends in "error".
				if (error == 0) {
					try {
						JSONObject json = new JSONObject(result);
						String openId = json.getString("openid");
						String token = json.getString("access_token");
						getUserInfoByToken(openId, token);
					} catch (JSONException e) {
						e.printStackTrace();
						AndroidUtils.sendToUnity(authCallbackGoName,
								authCallbackFuncName, "error");
					}
				} else {
					AndroidUtils.sendToUnity(authCallbackGoName,
							authCallbackFuncName, "error");
				}
			}
		});
	}
	
	private static void getUserInfoByToken(String openid, String token) {
		String url = "https://api.weixin.qq.com/sns/userinfo?openid="
				+ openid + "&access_token=" + token;
		AndroidUtils.HttpGet(url, new HttpCallback() {
			@Override
			public void callback(int error, String result) {
				Log.d("getUserInfoByToken", result);
				if (error == 0) {
					try {
						JSONObject json = new JSONObject(result);
						JSONObject jsonMsg = new JSONObject();
						jsonMsg.put("openId", json.getString("openid"));
						jsonMsg.put("nickname", json.getString("nickname"));
						// The profile's "sex" field is renamed to gender, so both login paths give
						// Unity the same keys.
						jsonMsg.put("gender", json.getString("sex"));
						jsonMsg.put("headImgUrl", json.getString("headimgurl"));
						jsonMsg.put("type", "wx");
						AndroidUtils.sendToUnity(authCallbackGoName,
								authCallbackFuncName, jsonMsg.toString());
					} catch(JSONException e) {
						e.printStackTrace();
						AndroidUtils.sendToUnity(authCallbackGoName,
								authCallbackFuncName, "error");
					}
				} else {
					AndroidUtils.sendToUnity(authCallbackGoName,
							authCallbackFuncName, "error");
				}
			}
		});
	}
	
	public static void logoutWeiXin() {
		api.unregisterApp();
	}
	
	
	/**
	 * 发送文本
	 * @param shareTo 所分享的场景, 1为分享到朋友圈, 其他表示分享到好友
	 * @param text 要分享的文本
	 */
	public static void sendText(int shareTo, String text) {
		registerApp();
		Log.d("wxshare", "sendText shareTo = " + shareTo + "; text = " + text);
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text");
		req.message = msg;
		// Exactly 1 picks the timeline; any other value, including 0 or 2, sends to a single chat.
		req.scene = (shareTo == 1) ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	/**
	 * 分享图片
	 * @param shareTo 所分享的场景, 1为分享到朋友圈, 其他表示分享到好友
	 * @param imageFilePath 图片路径
	 */
	public static void shareImage(int shareTo, String imageFilePath) {
		registerApp();
		Log.d("wxshare", "shareImage shareTo = " + shareTo + "; imageFileName = " + imageFilePath);
		File file = new File(imageFilePath);
		if (file.exists()) {
			WXImageObject imgObj = new WXImageObject();
			imgObj.setImagePath(imageFilePath);

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;

			// The thumbnail's longer side becomes 400, and the other side keeps the ratio using
			// integer division. For example, 800x600 gives 400x300, and 600x900 gives 266x400.
			Bitmap bmp = BitmapFactory.decodeFile(imageFilePath);
			int width = bmp.getWidth();
			int height = bmp.getHeight();
			int size = 400;
			Bitmap thumbBmp = null;
			if (width > height) {
				thumbBmp = resizeBitmap(bmp, size, size * height / width);
			} else {
				thumbBmp = resizeBitmap(bmp, size * width / height, size);
			}
			// The full-size bitmap is freed once the thumbnail exists, and bmpToByteArray then
			// frees the thumbnail too.
			bmp.recycle();
			msg.thumbData = bmpToByteArray(thumbBmp, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img");
			req.message = msg;
			req.scene = (shareTo == 1) ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
		}
	}

	/**
	 * 分享网页
	 * @param shareTo 所分享的场景, 1为分享到朋友圈, 其他表示分享到好友
	 * @param r_drawable_id 图片的资源ID
	 */
	public static void shareWebPage(int shareTo, String title, String description, String webpageUrl, String imageFilePath, int r_drawable_id) {
		Log.d("wxshare", "shareWebPage imageFilePath = " + imageFilePath);
		registerApp();
		String filePath = imageFilePath;
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = webpageUrl;

		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;

		// A null path skips the file lookup and tries the drawable id instead; a non-null path
		// never uses the drawable.
		if (filePath != null) {
			File file = new File(filePath);
			if (!file.exists()) {
				// 图片不存在时改用应用图标
				filePath = "/mnt/sdcard/Android/data/"
						+ UnityPlayer.currentActivity.getPackageName()
						+ "/files/Icon.png";
				file = new File(filePath);
			}
			// If neither the file nor the icon exists, the page is shared without a thumbnail.
			if (file.exists()) {
				Bitmap bmp = BitmapFactory.decodeFile(filePath);
				int width = bmp.getWidth();
				int height = bmp.getHeight();
				Bitmap thumbBmp = bmp;
				int size = 400;
				// Only images larger than 400 on both sides are shrunk, so 1000x300 stays as it
				// is. When no resize happens, thumbBmp is the decoded bitmap itself, so the
				// recycle in bmpToByteArray frees it.
				if (width > size && height > size) {
					if (width > height) {
						thumbBmp = resizeBitmap(bmp, size, size * height / width);
					} else {
						thumbBmp = resizeBitmap(bmp, size * width / height, size);
					}
					bmp.recycle();
				}
				msg.thumbData = bmpToByteArray(thumbBmp, true);
			}
		} else if(r_drawable_id != 0) {
			Bitmap bmp = BitmapFactory.decodeResource(UnityPlayer.currentActivity.getResources(), r_drawable_id);
			if(bmp != null) {
				// The drawable is stretched to a 150x150 square regardless of its aspect ratio.
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
				bmp.recycle();
				msg.thumbData = bmpToByteArray(thumbBmp, true);
			}
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = (shareTo == 1) ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	public static String buildTransaction(final String type) {
		// Tags each request with its kind followed by the current time in milliseconds, such as
		// "webpage" plus the millisecond count; a null type gives the bare number.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	public static byte[] bmpToByteArray(final Bitmap bmp,
			final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// The output is always JPEG at quality 80, so any transparency in the bitmap is lost.
		bmp.compress(CompressFormat.JPEG, 80, output);
		// With needRecycle set, the bitmap is unusable after this call. Compression has already
		// finished by then, so the returned bytes are unaffected.
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
		int srcWidth = bitmap.getWidth();
		int srcHeight = bitmap.getHeight();
		float scaleWidth = (float) width / srcWidth;
		float scaleHeight = (float) height / srcHeight;
		// Produces exactly width x height pixels, stretching rather than cropping when the aspect
		// ratio differs.
		Bitmap targetBmp = Bitmap.createBitmap(width, height,
				Config.ARGB_8888);
		float centerX = (float) width / 2;
		float centerY = (float) height / 2;
		Matrix m = new Matrix();
		// The source is drawn so that its centre sits on the target centre, and scaling about that
		// centre makes it fill the target. For 800x600 to 400x300, the scale is 0.5, the centre is
		// (200,150), and the image is drawn at (-200,-150), which the matrix maps to (0,0). Odd
		// source sizes lose half a pixel to the integer division by 2.
		m.setScale(scaleWidth, scaleHeight, centerX, centerY);
		Canvas canvas = new Canvas(targetBmp);
		canvas.setMatrix(m);
		canvas.drawBitmap(bitmap, centerX - srcWidth / 2, centerY - srcHeight / 2,
				new Paint(Paint.FILTER_BITMAP_FLAG));
		return targetBmp;
	}
}
