package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SocializeEntity;

import java.util.Map;

/**
 * Stand-in for the Umeng social SDK (sign-in service, not rebuilt here): its listener types.
 */
public class SocializeListeners {

	public interface SocializeClientListener {
		void onStart();

		void onComplete(int status, SocializeEntity entity);
	}

	public interface UMDataListener {
		void onStart();

		void onComplete(int status, Map<String, Object> info);
	}
}
