package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng social SDK (sign-in service, not rebuilt here). Revoking an authorisation
 * always succeeds with status 200. Signing in answers with the WeChat account in weixinUser, or
 * fails when it is null.
 */
public class UMSocialService {
	/** The setting: the WeChat account that signs in here (openid, nickname, headimgurl). */
	public static String[] weixinUser = { "wx-openid-demo", "张伟", "http://localhost:8080/img/user/logo1.png" };
	private final SocializeEntity entity;

	UMSocialService(String descriptor) {
		entity = new SocializeEntity(descriptor);
	}

	public void deleteOauth(Context context, SHARE_MEDIA platform, SocializeListeners.SocializeClientListener listener) {
		listener.onStart();
		listener.onComplete(200, entity);
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
		listener.onStart();
		if (weixinUser == null) {
			listener.onComplete(500, null);
			return;
		}
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("openid", weixinUser[0]);
		info.put("nickname", weixinUser[1]);
		info.put("headimgurl", weixinUser[2]);
		listener.onComplete(200, info);
	}
}
