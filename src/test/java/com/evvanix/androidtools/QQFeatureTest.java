/*
 * Tests QQFeature's login and share paths. The qq.* system properties give the account signed in
 * on the QQ client, the way UserInfo reads them; setUp sets them and tearDown clears them. Unity
 * messages are read back from the log through UnityMessages. A share is checked as the Intent
 * started on the player activity after the main looper is drained, and its outcome is checked as
 * the latest toast.
 */
package com.evvanix.androidtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.tencent.connect.share.QQShare;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QQFeatureTest {

	@Before
	public void setUp() {
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		System.setProperty("qq.openid", "4F2A9C");
		System.setProperty("qq.nickname", "小林");
		System.setProperty("qq.gender", "男");
		System.setProperty("qq.figureurl", "http://q.example/4F2A9C/100");
		// QQFeature keeps its SDK instance for the whole run; start each test signed out.
		QQFeature.logout();
	}

	@After
	public void tearDown() {
		for (String key : new String[] { "openid", "nickname", "gender", "figureurl" }) {
			System.clearProperty("qq." + key);
		}
	}

	@Test
	public void loginSendsTheProfileOnceUntilLogout() throws Exception {
		QQFeature.login("LoginPanel", "OnLogin");
		// Each message is logged as "object.method: payload", so cutting that prefix leaves the
		// profile JSON.
		JSONObject profile = new JSONObject(UnityMessages.all().get(0).substring("LoginPanel.OnLogin: ".length()));
		assertEquals("4F2A9C", profile.getString("openId"));
		assertEquals("小林", profile.getString("nickname"));
		assertEquals("男", profile.getString("gender"));
		assertEquals("http://q.example/4F2A9C/100", profile.getString("headImgUrl"));
		// The "type" field tells this QQ profile apart from the WeChat one, which has "wx" and the
		// same key names.
		assertEquals("qq", profile.getString("type"));
		// The session is valid now: no new login starts.
		QQFeature.login("LoginPanel", "OnLogin");
		// The second login finds a valid session, so it sends no second message.
		assertEquals(1, UnityMessages.all().size());
		QQFeature.logout();
		QQFeature.login("LoginPanel", "OnLogin");
		// The logout ends the session, so the next login fetches and sends the profile again.
		assertEquals(2, UnityMessages.all().size());
	}

	@Test
	public void loginWithoutAProfileReportsCancelErrorOrNothing() {
		System.clearProperty("qq.nickname");
		QQFeature.login("LoginPanel", "OnLogin");
		// This logout ends the session that the first login left. Without it, the next login would
		// find a valid session and be skipped, as in the test above.
		QQFeature.logout();
		System.clearProperty("qq.openid");
		QQFeature.login("LoginPanel", "OnLogin");
		System.setProperty("qq.openid", "");
		QQFeature.login("LoginPanel", "OnLogin");
		// Three logins produce only two messages, in this order.
		assertEquals(Arrays.asList("LoginPanel.OnLogin: error", "LoginPanel.OnLogin: cancel"),
				UnityMessages.all());
	}

	private static Intent shared() {
		// The main looper is drained before the started Intent is read, so any work QQFeature
		// posted there has run.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
	}

	@Test
	public void shareHandsTheBundleToQQ() {
		QQFeature.shareDefault(1, "新赛季", "来一局", "http://q.example/i.png", "Game", "http://q.example/p");
		Intent intent = shared();
		assertEquals("新赛季", intent.getStringExtra("title"));
		assertEquals("来一局", intent.getStringExtra("summary"));
		assertEquals("http://q.example/p", intent.getStringExtra("targetUrl"));
		assertEquals("http://q.example/i.png", intent.getStringExtra("imageUrl"));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		// With "1" the path goes as imageLocalUrl, with the image type and no imageUrl. With "0",
		// below, the same argument goes as imageUrl.
		QQFeature.share("截图", "1", "/sdcard/shot.png", "Game");
		intent = shared();
		assertEquals("/sdcard/shot.png", intent.getStringExtra("imageLocalUrl"));
		assertNull(intent.getStringExtra("imageUrl"));
		assertEquals(QQShare.SHARE_TO_QQ_TYPE_IMAGE, intent.getIntExtra("type", 0));
		QQFeature.share("截图", "0", "http://q.example/shot.png", "Game");
		assertEquals("http://q.example/shot.png", shared().getStringExtra("imageUrl"));
	}

	@Test
	public void imageShareWithoutAnImageFails() {
		// Type 5 is QQShare.SHARE_TO_QQ_TYPE_IMAGE. With a null image this share must end in the
		// failure toast.
		QQFeature.shareDefault(5, "t", "s", null, "Game", "http://q.example/p");
		shared();
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
	}
}
