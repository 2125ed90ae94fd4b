/*
 * Shows the news list in pages, with pull-to-refresh. The page field tracks the last page
 * requested: a pull from the top resets it to 1 and sends a REFRESH request, and a pull from the
 * bottom raises it and sends LOADMORE. NewsListener reads the "articles" array from the reply; a
 * refresh replaces the items, a load-more appends to them, and an empty page shows a toast. Every
 * outcome posts to NewsHandler, which ends the pull indicator and, when data changed, refreshes
 * the adapter first. A tapped row opens NewsActivity with its id and video flag.
 */
package com.evrotia.app.gzrffc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.adapter.NewsAdpater;
import com.evrotia.app.gzrffc.bean.NewsItem;
import com.evrotia.app.gzrffc.util.JsonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻列表
 * 
 */
public class NewsFragment extends BaseFragment {

	/**
	 * Message codes that NewsListener posts and NewsHandler matches.
	 */
	private static final int DATA_CHANGED = 0x300;
	private static final int NO_MORE_DATA = 0x400;

	private PullToRefreshListView mPullToRefreshListView;
	private ListView newsList;
	private NewsAdpater newsAdpater;

	private ArrayList<NewsItem> items = new ArrayList<NewsItem>();

	private NewsHandler handler;

	/**
	 * The 1-based number of the last page requested; each request asks for 15 items.
	 */
	private int page = 1;

	@Override
	protected void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_news, container, false);
		mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.news_list);
		newsList = mPullToRefreshListView.getRefreshableView();
		newsAdpater = new NewsAdpater(getActivity(), items);
		newsList.setAdapter(newsAdpater);
	}

	@Override
	protected void initListeners() {
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// The header shows when the pull came from the top, so the list reloads
						// from page 1.
						if (refreshView.isHeaderShown()) {
							page = 1;
							requestQueue.add(newNewsRequest(page, NewsListener.REFRESH));
						} else {
							// The page number goes up before the request, and onErrorResponse
							// lowers it again if the request fails.
							page++;
							requestQueue.add(newNewsRequest(page, NewsListener.LOADMORE));
						}
					}
				});
		newsList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent(getActivity(),NewsActivity.class);
				// Passes the id the adapter reports for the row, which NewsActivity reads as the
				// news id.
				intent.putExtra("newsId", parent.getItemIdAtPosition(position));
				// 这里只区分普通新闻与视频新闻
				intent.putExtra("isVideo", ((NewsItem)parent.getItemAtPosition(position)).isVideo);
				startActivity(intent);
			}
		});
		
	}

	@Override
	protected void initActions() {
		handler = new NewsHandler(this);
		// The first load shows the dialog, and both listener callbacks hide it.
		loadingDialog.show();
		requestQueue.add(newNewsRequest(page, NewsListener.REFRESH));
	}

	private StringRequest newNewsRequest(int page, int type) {
		String url = "http://api.example/fuli/Index.php/Fuli/GetNewsList?num=15&page=" + page;
		// One object serves as both the success and the error callback, so each of them knows the
		// request type.
		NewsListener listener = new NewsListener(type);
		return new StringRequest(Request.Method.GET, url, listener, listener);
	}

	private class NewsListener implements Response.Listener<String>, Response.ErrorListener {

		private static final int REFRESH = 0x100;
		private static final int LOADMORE = 0x200;

		private int type;

		public NewsListener(int t) {
			type = t;
		}

		@Override
		public void onResponse(String response) {
			loadingDialog.hide();
			JSONArray array;
			try {
				// The reply must be a JSON object with an "articles" array, which is turned back
				// into text for JsonUtils; bad JSON or a missing key goes to the catch block.
				array = new JSONObject(response).getJSONArray("articles");
				String content = array.toString();
				ArrayList<NewsItem> tempNews = JsonUtils.parseList(content,new TypeToken<ArrayList<NewsItem>>() {}.getType());
				if (tempNews.size() > 0) {
					// A refresh drops the old rows. A load-more appends, so 15 shown items plus a
					// 15-item page gives 30.
					if (type == REFRESH)
						items.clear();
					items.addAll(tempNews);
					handler.obtainMessage(DATA_CHANGED).sendToTarget();
				} else {
					switch (type) {
					case REFRESH:
						Toast.makeText(getActivity(), R.string.no_news,Toast.LENGTH_LONG).show();
						break;
					case LOADMORE:
						Toast.makeText(getActivity(), R.string.no_more_news,Toast.LENGTH_LONG).show();
						break;
					}
					// Even an empty page must end the pull indicator, or it keeps spinning.
					handler.obtainMessage(NO_MORE_DATA).sendToTarget();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A reply that can't be parsed still ends the pull indicator.
				handler.obtainMessage(NO_MORE_DATA).sendToTarget();
			}
		}

		/**
		 * A failed request ends the dialog and the pull indicator; a failed load-more gives its page
		 * back, so the next pull-up asks for it again.
		 */
		@Override
		public void onErrorResponse(VolleyError error) {
			loadingDialog.hide();
			if (type == LOADMORE) {
				page--;
			}
			handler.obtainMessage(NO_MORE_DATA).sendToTarget();
		}
	}

	private static class NewsHandler extends Handler {

		/**
		 * A weak reference, so a pending message does not keep a destroyed fragment in memory.
		 */
		private WeakReference<NewsFragment> mFragment;

		public NewsHandler(NewsFragment fragment) {
			mFragment = new WeakReference<NewsFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			NewsFragment fragment = mFragment.get();
			if (fragment != null) {
				switch (msg.what) {
				case DATA_CHANGED:
					fragment.newsAdpater.notifyDataSetChanged();
					fragment.mPullToRefreshListView.onRefreshComplete();
					break;
				case NO_MORE_DATA:
					fragment.mPullToRefreshListView.onRefreshComplete();
					break;
				}
			}
		}
	}

}
