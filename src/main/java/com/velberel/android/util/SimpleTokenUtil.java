package com.velberel.android.util;

import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 接口签名：参数按键名排序后拼成 key=value&key=value，用密钥做 HmacSHA256，输出小写十六进制。
 */
public class SimpleTokenUtil {

	/**
	 * Keys are sorted in natural String order, so {b=2, a=1} becomes "a=1&b=2". Values are
	 * appended unescaped, and a null value appears as "null". The HMAC-SHA256 digest comes out as
	 * 64 lowercase hex digits, or "" if the crypto call fails.
	 */
	public static String buildToken(Map<String, String> params, String secret) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if (text.length() > 0) {
				text.append('&');
			}
			text.append(entry.getKey()).append('=').append(entry.getValue());
		}
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(secret.getBytes("utf-8"), "HmacSHA256"));
			StringBuilder token = new StringBuilder();
			for (byte b : mac.doFinal(text.toString().getBytes("utf-8"))) {
				// Masking with 0xff keeps negative bytes non-negative, so every byte gives exactly
				// two hex digits.
				token.append(String.format("%02x", b & 0xff));
			}
			return token.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
