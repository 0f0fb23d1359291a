package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social SDK (sign-in service, not rebuilt here): the entity handed to listeners.
 */
public class SocializeEntity {
	public final String descriptor;

	public SocializeEntity(String descriptor) {
		this.descriptor = descriptor;
	}
}
