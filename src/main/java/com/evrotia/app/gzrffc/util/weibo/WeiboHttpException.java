package com.evrotia.app.gzrffc.util.weibo;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * 微博Http异常
 * 
 */
public class WeiboHttpException extends WeiboException {
	private static final long serialVersionUID = 1L;
	/**
	 * HTTP状态码
	 */
	private final int mStatusCode;

	/**
	 * 微博Http异常。
	 * 
	 * @param message
	 *            异常信息
	 * @param statusCode
	 *            状态码
	 */
	public WeiboHttpException(String message, int statusCode) {
		super(message);
		mStatusCode = statusCode;
	}

	/**
	 * 获取Http响应状态码
	 * 
	 * @return 状态码
	 */
	public int getStatusCode() {
		return mStatusCode;
	}
}
