/*
 * A WebView with JavaScript enabled and a default WebViewClient. Having the client set makes
 * followed links load in this view rather than being handed to another app.
 */
package com.evrotia.app.gzrffc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 论坛网页: a WebView running the pages' JavaScript and opening the links followed in itself
 * rather than in the browser.
 */
public class RffcWebView extends WebView {

	public RffcWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient());
	}
}
