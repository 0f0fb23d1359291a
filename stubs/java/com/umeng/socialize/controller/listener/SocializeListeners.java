package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SocializeEntity;

/**
 * Stand-in for the Umeng social SDK (sign-in service, not rebuilt here): its listener types.
 */
public class SocializeListeners {

	public interface SocializeClientListener {
		void onStart();

		void onComplete(int status, SocializeEntity entity);
	}
}
