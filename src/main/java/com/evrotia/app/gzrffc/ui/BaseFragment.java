/*
 * Base for the app's fragments, mirroring BaseActivity. onCreateView sets the log tag and loading
 * dialog, runs initViews, initListeners and initActions, then returns rootView.
 * LoadingErrorListener can be passed to Volley as an error listener so that a failed request
 * closes the loading dialog.
 */
package com.evrotia.app.gzrffc.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrotia.app.gzrffc.GzrffcApplication;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.util.LayoutUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Fragment基类
 * 
 */
public abstract class BaseFragment extends Fragment{

	// 根View
	protected View rootView;
	// 日志标签
	protected String TAG;
	// 加载框
	protected Dialog loadingDialog;
	// 图片加载器
	protected ImageLoader imageLoader = GzrffcApplication.getImageLoader();
	// Volley请求队列
	protected RequestQueue requestQueue = GzrffcApplication.getRequestQueue();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initForAll();
		// initViews must assign rootView; whatever it holds afterwards is the view the fragment
		// displays.
		initViews(inflater, container, savedInstanceState);
		initListeners();
		initActions();
		return rootView;
	}
	
	private void initForAll() {
		TAG = getClass().getSimpleName();
		// Rebuilt on every onCreateView from the hosting activity, which is attached by this
		// point.
		loadingDialog = LayoutUtils.createLoadingDialog(getActivity(), R.string.loading);
	}

	protected abstract void initViews(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

	protected abstract void initListeners();

	protected abstract void initActions();

	/**
	 * 请求失败时关闭加载框
	 */
	protected class LoadingErrorListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			loadingDialog.hide();
		}
	}

}
