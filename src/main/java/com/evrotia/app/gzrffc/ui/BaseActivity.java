/*
 * Base for the app's activities. onCreate fills in the shared context, log tag and loading dialog,
 * then calls the subclass hooks initViews, initListeners and initActions in that order. A subclass
 * therefore lays out its views before it wires listeners to them or acts on them.
 */
package com.evrotia.app.gzrffc.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.volley.RequestQueue;
import com.evrotia.app.gzrffc.GzrffcApplication;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.util.LayoutUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Activity基类
 * 
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
	
	// 上下文
	protected Context context;
	// 日志标签
	protected String TAG;
	// 加载框
	protected Dialog loadingDialog;
	// 图片加载器
	protected ImageLoader imageLoader = GzrffcApplication.getImageLoader();
	// Volley请求队列
	protected RequestQueue requestQueue = GzrffcApplication.getRequestQueue();

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		initForAll();
		initViews();
		initListeners();
		initActions();
	}

	private void initForAll() {
		context = this;
		// The tag is the runtime subclass name, for example "AboutActivity" rather than
		// "BaseActivity".
		TAG = context.getClass().getSimpleName();
		loadingDialog = LayoutUtils.createLoadingDialog(this, R.string.loading);
	}

	protected abstract void initViews();

	protected abstract void initListeners();

	protected abstract void initActions();

}
