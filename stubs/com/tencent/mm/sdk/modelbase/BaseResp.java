package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's reply base: the WeChat client's answer to a request.
 */
public class BaseResp {

	public static class ErrCode {
		public static final int ERR_OK = 0;
		public static final int ERR_USER_CANCEL = -2;
		public static final int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
}
