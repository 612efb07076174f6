/*
 * Tests WXEntryActivity, which WeChat starts with its reply. setUp registers a fresh WeiXinFeature
 * API and issues a login request, which sets the Unity callback LoginPanel.OnWeiXin. It also
 * starts a WeiXinApiServer and sets the wx.* profile properties. Each test builds the entry
 * activity from a reply Intent in the errCode and code form that WXAPIFactory.handleIntent reads,
 * then checks what reached Unity.
 */
package com.evvanix.androidtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.evvanix.mhppkmr.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.weixin.api.WeiXinApiServer;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	private WeiXinApiServer server;

	@Before
	public void setUp() throws Exception {
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// api persists across tests, so it is cleared here and registerApp creates one bound to
		// this test's activity.
		WeiXinFeature.api = null;
		WeiXinFeature.registerApp();
		// This request sets which Unity object and method later replies go to.
		WeiXinFeature.authRequest("LoginPanel", "OnWeiXin");
		server = WeiXinApiServer.start();
		System.setProperty("wx.openid", "oX7f");
		System.setProperty("wx.nickname", "阿吴");
		System.setProperty("wx.sex", "2");
		System.setProperty("wx.headimgurl", "http://w.example/oX7f/132");
	}

	@After
	public void tearDown() {
		server.stop();
		for (String key : new String[] { "openid", "nickname", "sex", "headimgurl" }) {
			System.clearProperty("wx." + key);
		}
	}

	/** WeChat starts the entry activity with its reply. */
	private static void reply(Intent reply) {
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, reply).setup().get();
		// The entry activity must finish once it has handled the reply.
		assertTrue(entry.isFinishing());
	}

	@Test
	public void cancelAndErrorsReachUnity() {
		reply(new Intent().putExtra("errCode", BaseResp.ErrCode.ERR_USER_CANCEL));
		reply(new Intent().putExtra("errCode", BaseResp.ErrCode.ERR_AUTH_DENIED));
		reply(new Intent().putExtra("errCode", -1));
		// A user cancel gives the "cancle" message. Auth denial and any other code, here -1, give
		// "error".
		assertEquals(Arrays.asList("LoginPanel.OnWeiXin: cancle", "LoginPanel.OnWeiXin: error",
				"LoginPanel.OnWeiXin: error"), UnityMessages.all());
	}

	@Test
	public void loginCodeBecomesTheProfile() throws Exception {
		// A "code" extra makes handleIntent build a SendAuth.Resp. The profile then arrives later,
		// so the test uses await instead of reading all at once.
		reply(new Intent().putExtra("errCode", BaseResp.ErrCode.ERR_OK).putExtra("code", "061Ab"));
		String message = UnityMessages.await();
		JSONObject profile = new JSONObject(message.substring("LoginPanel.OnWeiXin: ".length()));
		assertEquals("oX7f", profile.getString("openId"));
		assertEquals("阿吴", profile.getString("nickname"));
		assertEquals("2", profile.getString("gender"));
		assertEquals("http://w.example/oX7f/132", profile.getString("headImgUrl"));
		assertEquals("wx", profile.getString("type"));
	}

	@Test
	public void emptyCodeGivesError() throws Exception {
		// An empty code still ends as "error", and that message is awaited like a profile would
		// be.
		reply(new Intent().putExtra("errCode", BaseResp.ErrCode.ERR_OK).putExtra("code", ""));
		assertEquals("LoginPanel.OnWeiXin: error", UnityMessages.await());
	}

	@Test
	public void shareReplySendsNothing() {
		// Without a "code" extra the reply is a plain BaseResp, and the activity must send nothing
		// to Unity.
		reply(new Intent().putExtra("errCode", BaseResp.ErrCode.ERR_OK));
		assertEquals(Collections.emptyList(), UnityMessages.all());
	}
}
