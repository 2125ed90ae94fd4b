/*
 * Sends form-encoded POST requests with HttpURLConnection and reads the whole reply into a String.
 * One instance is shared through getInstance, which is synchronized so two threads cannot each
 * create one. Post keeps no state between calls.
 */
package com.evrotia.app.gzrffc.service;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 同步HTTP请求，须在后台线程中调用
 */
public class HttpHelper {

	private static HttpHelper instance;

	public static synchronized HttpHelper getInstance(Context context) {
		if (instance == null) {
			instance = new HttpHelper();
		}
		return instance;
	}

	/**
	 * 以表单POST参数（为null时请求体为空），返回响应正文（UTF-8）
	 */
	public String Post(String url, Map<String, String> params) throws IOException {
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				// The ampersand goes between pairs, never before the first, e.g. {a=1, b=x y}
				// gives a=1&b=x+y in the map's iteration order.
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(param.getKey(), "utf-8")).append('=')
						.append(URLEncoder.encode(param.getValue(), "utf-8"));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("utf-8"));
			out.close();
			// getInputStream throws IOException for error statuses such as 404, so the caller sees
			// them as failures rather than as a body.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("utf-8");
		} finally {
			// disconnect runs even when writing or reading throws, so the connection is always
			// released.
			conn.disconnect();
		}
	}
}
