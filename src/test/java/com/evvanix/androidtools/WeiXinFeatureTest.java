/*
 * Tests WeiXinFeature's registration, login request and shares. Each request is read back as the
 * Intent the WeChat factory starts on the player activity, and each registration as a broadcast on
 * the application. setUp clears the shared api so every test gets one bound to its own activity.
 * png writes real PNG files to the cache dir, and size decodes the thumbnail bytes to check how
 * the images were scaled.
 */
package com.evvanix.androidtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeiXinFeatureTest {

	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		// The API is kept for the whole run; bind it to this test's activity.
		WeiXinFeature.api = null;
	}

	/** The request handed to WeChat, or null when nothing was sent. */
	private Intent sent() {
		// getNextStartedActivity removes what it returns, so consecutive calls see consecutive
		// requests.
		return shadowOf(activity).getNextStartedActivity();
	}

	private File png(String name, int width, int height) throws Exception {
		File file = new File(activity.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The path is absolute so it can be compared with the imagePath that is sent.
		return file.getAbsoluteFile();
	}

	private static String size(Intent request) {
		byte[] thumb = request.getByteArrayExtra("thumbData");
		// This needs thumbData to be present; a request without a thumbnail is checked with
		// getByteArrayExtra instead.
		Bitmap bmp = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
		return bmp.getWidth() + "x" + bmp.getHeight();
	}

	@Test
	public void registerAndUnregisterReachWeChat() {
		WeiXinFeature.registerApp();
		WeiXinFeature.logoutWeiXin();
		List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
		// Register must come first and carry APP_ID; the logout must then send the unregister
		// broadcast.
		assertEquals(WXAPIFactory.ACTION_REGISTER, broadcasts.get(0).getAction());
		assertEquals(WeiXinFeature.APP_ID, broadcasts.get(0).getStringExtra("appId"));
		assertEquals(WXAPIFactory.ACTION_UNREGISTER, broadcasts.get(1).getAction());
	}

	@Test
	public void authRequestAsksForTheUserInfoScope() {
		WeiXinFeature.registerApp();
		WeiXinFeature.authRequest("LoginPanel", "OnWeiXin");
		Intent request = sent();
		assertEquals("snsapi_userinfo", request.getStringExtra("scope"));
		assertEquals("none", request.getStringExtra("state"));
	}

	@Test
	public void sendTextGoesToTheTimelineOnlyForSceneOne() {
		WeiXinFeature.sendText(1, "一起来玩");
		Intent request = sent();
		assertEquals("一起来玩", request.getStringExtra("text"));
		// Scene 1 goes to the timeline and scene 2 goes to the chat session.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, request.getIntExtra("scene", -1));
		WeiXinFeature.sendText(2, "一起来玩");
		assertEquals(SendMessageToWX.Req.WXSceneSession, sent().getIntExtra("scene", -1));
	}

	@Test
	public void shareImageSendsTheFileWithAThumbnailOf400() throws Exception {
		File image = png("wide.png", 1200, 800);
		WeiXinFeature.shareImage(0, image.getPath());
		Intent request = sent();
		assertEquals(image.getPath(), request.getStringExtra("imagePath"));
		// The 1200x800 image is scaled to width 400 with its ratio kept: 800*400/1200 = 266.67,
		// which is cut to 266.
		assertEquals("400x266", size(request));
		WeiXinFeature.shareImage(0, new File(activity.getCacheDir(), "none.png").getPath());
		// A missing file sends nothing at all.
		assertNull(sent());
	}

	@Test
	public void shareWebPageShrinksOnlyThumbnailsOver400OnBothSides() throws Exception {
		WeiXinFeature.shareWebPage(1, "活动", "详情", "http://w.example/e", png("big.png", 500, 1000).getPath(), 0);
		Intent request = sent();
		assertEquals("http://w.example/e", request.getStringExtra("webpageUrl"));
		assertEquals("活动", request.getStringExtra("title"));
		// 500x1000 has both sides over 400, so the longer side becomes 400 and the other becomes
		// 500*400/1000 = 200. 800x300 has one side under 400 and is sent unscaled.
		assertEquals("200x400", size(request));
		WeiXinFeature.shareWebPage(1, "活动", "详情", "http://w.example/e", png("strip.png", 800, 300).getPath(), 0);
		assertEquals("800x300", size(sent()));
	}

	@Test
	public void shareWebPageFallsBackOrGoesWithoutAThumbnail() {
		// No file and no Icon.png: the page is shared without a thumbnail.
		WeiXinFeature.shareWebPage(0, "活动", "详情", "http://w.example/e", "/sdcard/none.png", android.R.drawable.ic_menu_add);
		Intent request = sent();
		assertEquals("http://w.example/e", request.getStringExtra("webpageUrl"));
		assertNull(request.getByteArrayExtra("thumbData"));
		WeiXinFeature.shareWebPage(0, "活动", "详情", "http://w.example/e", null, android.R.drawable.ic_menu_add);
		// A null path uses the drawable resource instead, which yields a 150x150 thumbnail.
		assertEquals("150x150", size(sent()));
	}
}
