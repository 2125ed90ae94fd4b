package com.evrotia.app.gzrffc.util.weibo;

import com.sina.weibo.sdk.exception.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 请求回调接口。
 */
public interface RequestListener {

	/**
	 * 请求的回调方法
	 * 
	 * @param response
	 *            返回的数据内容
	 */
	void onComplete(String response);

	/**
	 * 请求的回调方法，当进行二进制请求时回调
	 * 
	 * @param responseOS
	 *            返回的数据内容
	 */
	void onComplete4binary(ByteArrayOutputStream responseOS);

	/**
	 * 请求出现异常的回调方法
	 * 
	 * @param e
	 *            微博异常信息
	 */
	void onError(WeiboException e);

	/**
	 * 请求出现异常的回调方法
	 * 
	 * @param e
	 *            IO异常信息
	 */
	void onIOException(IOException e);

}
