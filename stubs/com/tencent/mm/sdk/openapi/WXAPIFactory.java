package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

/**
 * Stand-in for the WeChat SDK's factory. No WeChat client runs here: registration goes to it as a
 * broadcast carrying the app id, a request as a started Intent whose extras are the request's
 * fields, and its reply comes back as an Intent with an "errCode" extra (and "code" for a login).
 */
public class WXAPIFactory {

	public static final String ACTION_REGISTER = "com.tencent.mm.REGISTER";
	public static final String ACTION_UNREGISTER = "com.tencent.mm.UNREGISTER";
	public static final String ACTION_REQUEST = "com.tencent.mm.REQUEST";

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		// checkSignature is ignored in this stub. In the SDK it decides whether the WeChat
		// client's signature is verified.
		return new ClientAPI(context, appId);
	}

	private static class ClientAPI implements IWXAPI {

		private final Context context;
		private String appId;

		ClientAPI(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			context.sendBroadcast(new Intent(ACTION_REGISTER).putExtra("appId", appId));
			return true;
		}

		@Override
		public void unregisterApp() {
			context.sendBroadcast(new Intent(ACTION_UNREGISTER).putExtra("appId", appId));
		}

		@Override
		public boolean sendReq(BaseReq req) {
			Intent intent = new Intent(ACTION_REQUEST).putExtra("appId", appId)
					.putExtra("transaction", req.transaction);
			if (req instanceof SendAuth.Req) {
				SendAuth.Req auth = (SendAuth.Req) req;
				intent.putExtra("scope", auth.scope).putExtra("state", auth.state);
			} else if (req instanceof SendMessageToWX.Req) {
				SendMessageToWX.Req send = (SendMessageToWX.Req) req;
				WXMediaMessage msg = send.message;
				intent.putExtra("scene", send.scene).putExtra("title", msg.title)
						.putExtra("description", msg.description)
						.putExtra("thumbData", msg.thumbData);
				if (msg.mediaObject instanceof WXTextObject) {
					intent.putExtra("text", ((WXTextObject) msg.mediaObject).text);
				} else if (msg.mediaObject instanceof WXImageObject) {
					intent.putExtra("imagePath", ((WXImageObject) msg.mediaObject).imagePath);
				} else if (msg.mediaObject instanceof WXWebpageObject) {
					intent.putExtra("webpageUrl", ((WXWebpageObject) msg.mediaObject).webpageUrl);
				}
			}
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent.hasExtra("errCode")) {
				BaseResp resp = new BaseResp();
				if (intent.hasExtra("code")) {
					SendAuth.Resp auth = new SendAuth.Resp();
					auth.code = intent.getStringExtra("code");
					resp = auth;
				}
				resp.errCode = intent.getIntExtra("errCode", BaseResp.ErrCode.ERR_OK);
				handler.onResp(resp);
				return true;
			}
			if (intent.hasExtra("transaction")) {
				BaseReq req = new BaseReq();
				req.transaction = intent.getStringExtra("transaction");
				handler.onReq(req);
				return true;
			}
			return false;
		}
	}
}
