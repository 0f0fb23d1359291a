package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social SDK (sign-in service, not rebuilt here): the platforms the app uses.
 */
public enum SHARE_MEDIA {
	WEIXIN
}
