/*
 * Stand-in for com.sina.weibo.sdk.exception.WeiboException of the Sina Weibo Android SDK, which is
 * not served: the unchecked base exception that util/weibo/WeiboHttpException extends.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public WeiboException(String message) {
        super(message);
    }
}
