/*
 * Sends params as a URL-encoded form POST to CacheSetting.server_url and returns the response body
 * decoded with the same charset. It returns "" on a non-200 status or on any exception.
 */
package com.velberel.android.util;

import android.content.Context;

import com.velberel.android.data.CacheSetting;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求：把参数以表单 POST 到接口地址（阻塞调用，只在工作线程里用），返回响应内容；
 * 任何失败都返回 ""，调用方解析 JSON 时走失败分支。
 */
public class HttpUtils {

	public static String submitPostData(Map<String, String> params, String encode, Context context) {
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Pairs are joined with & in the map's iteration order; a null value is sent as an
				// empty string.
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), encode)).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), encode));
			}
			byte[] data = body.toString().getBytes(encode);
			HttpURLConnection conn = (HttpURLConnection) new URL(CacheSetting.server_url).openConnection();
			// The connect times out after 5 s and each read after 10 s; either timeout throws, and
			// the method then returns "".
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encode);
			// Content-Length is the encoded byte count, not the character count.
			conn.setRequestProperty("Content-Length", String.valueOf(data.length));
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				result.write(buffer, 0, len);
			}
			in.close();
			conn.disconnect();
			return new String(result.toByteArray(), encode);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
