package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK (share service, not rebuilt here): a web page to share.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
