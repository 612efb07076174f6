package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK's image content, given as a local file path.
 */
public class WXImageObject implements WXMediaMessage.IMediaObject {

	public String imagePath;

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
