/*
 * Android helpers that Unity reaches through static calls. Each one works on
 * UnityPlayer.currentActivity, so that activity must exist before any of them runs. They copy text
 * to the clipboard, start a camera activity, register an image with the media store, pass a
 * message to a named Unity object and run an HTTP GET on a new thread. The QQ and WeChat login
 * code builds on HttpGet and HttpCallback, and it returns results to Unity through sendToUnity.
 */
package com.evvanix.androidtools;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class AndroidUtils {

	/**
	 * 复制文本到剪切板
	 */
	@SuppressLint("NewApi")
	public static void copyToClipboard(String text) {
		ClipboardManager cm = (ClipboardManager) UnityPlayer.currentActivity
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip label is always "text", and the new clip replaces whatever the clipboard held
		// before.
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	/**
	 * 打开拍照
	 */
	public static void takePhoto(String type) {
		Intent intent = new Intent(UnityPlayer.currentActivity,
				CameraFeatureActivity.class);
		// The type string passes through unchanged under the extra key "type".
		intent.putExtra("type", type);
		UnityPlayer.currentActivity.startActivity(intent);
	}

	/**
	 * 扫描文件，以使媒体库能够看到新生成的图片
	 */
	public static void scanFile(String absolutePath, String fileName) {
		try {
			// insertImage copies the image into the media store under fileName. If the file is
			// missing, the exception is only printed and the broadcast below still goes out.
			MediaStore.Images.Media.insertImage(UnityPlayer.currentActivity
					.getContentResolver(), absolutePath, fileName, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// 最后通知图库更新
		UnityPlayer.currentActivity.sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
						+ absolutePath)));
	}

	/**
	 * 发送数据到Unity
	 */
	public static void sendToUnity(String goName, String funcName, String msg) {
		UnityPlayer.UnitySendMessage(goName, funcName, msg);
	}

	public interface HttpCallback {
		/**
		 * 
		 * @param error
		 *            取值0,1，取值为0时表示成功，取值为1时表示失败
		 * @param result
		 *            error为0时表示请求返回结果，error为1时表示失败原因
		 */
		public void callback(int error, String result);
	}

	/**
	 * Http Get异步请求，在新线程中执行
	 */
	public static void HttpGet(final String url, final HttpCallback httpCallback) {
		// The callback runs on this new thread, not on the caller's thread, so it must not touch
		// Android views directly.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL http_url = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) http_url
							.openConnection();
					conn.setConnectTimeout(5 * 1000);
					conn.setRequestMethod("GET");
					conn.setDoInput(true);
					// Only HTTP 200 counts as success; any other status reports error 1 with the
					// code as text, and an exception reports error 1 with the exception as text.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream inputStream = conn.getInputStream();
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(inputStream));
						StringBuilder result = new StringBuilder();
						// Lines are appended without their line breaks, so a body of "a\nb"
						// reaches the callback as "ab".
						while (true) {
							String line = reader.readLine();
							if (line == null) {
								break;
							}
							result.append(line);
						}
						if (httpCallback != null) {
							httpCallback.callback(0, result.toString());
						}
						reader.close();
						inputStream.close();
					} else {
						if (httpCallback != null) {
							httpCallback.callback(1, "Response Code:"
									+ conn.getResponseCode());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (httpCallback != null) {
						httpCallback.callback(1, e.toString());
					}
				}
			}
		}).start();
	}
}
