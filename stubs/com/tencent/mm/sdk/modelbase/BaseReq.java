package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's request base: a request to or from the WeChat client.
 */
public class BaseReq {

	public String transaction;
}
