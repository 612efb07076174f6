package com.evvanix.mhppkmr.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.evvanix.androidtools.AndroidUtils;
import com.evvanix.androidtools.WeiXinFeature;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Relies on WeiXinFeature.api being set before this activity starts; the intent is routed
		// to onReq or onResp.
		WeiXinFeature.api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.d("WeiXin", "onReq");
		finish();	
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("WeiXin", "onResp: " + resp.errCode);		
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			// Unity receives this literal as sent, so its spelling must match the receiver.
			AndroidUtils.sendToUnity(WeiXinFeature.authCallbackGoName,
					WeiXinFeature.authCallbackFuncName, "cancle");
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			AndroidUtils.sendToUnity(WeiXinFeature.authCallbackGoName,
					WeiXinFeature.authCallbackFuncName, "error");
			break;

		// Success sends nothing to Unity here: a login's code goes on to getTokenByCode, which
		// sends the profile or "error"; other replies, such as a share's, end here.
		case BaseResp.ErrCode.ERR_OK:
			//response success
			if (resp instanceof SendAuth.Resp) {
				WeiXinFeature.getTokenByCode(((SendAuth.Resp) resp).code);
			}
			break;
			//other error cases
		default:
			AndroidUtils.sendToUnity(WeiXinFeature.authCallbackGoName,
					WeiXinFeature.authCallbackFuncName, "error");
			break;
		}
		finish();
	}

}
