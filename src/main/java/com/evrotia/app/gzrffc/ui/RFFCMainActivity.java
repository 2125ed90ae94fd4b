/*
 * Runs the app's main screen, which shows a splash image over five bottom tabs, checks for updates
 * and starts NewsPushService. On creation it registers itself with GzrffcApplication, builds a
 * CacheFragmentTransaction, wires the tab views and their indicators, and shows the main tab's
 * content. A four-second CountDownTimer then fades the splash out and sends a Volley update
 * request, whose response may open an upgrade dialog. Each tab click plays an animation, swaps the
 * visible indicator through curIndicatorId and preIndicatorId, and then either shows a popup of
 * page options or the main fragment.
 */
package com.evrotia.app.gzrffc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.evrotia.app.gzrffc.GzrffcApplication;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.AppData;
import com.evrotia.app.gzrffc.bean.Version;
import com.evrotia.app.gzrffc.service.NewsPushService;
import com.evrotia.app.gzrffc.util.AppUtils;
import com.evrotia.app.gzrffc.util.CacheFragmentTransaction;
import com.evrotia.app.gzrffc.util.FragmentUtil;
import com.evrotia.app.gzrffc.util.JsonUtils;
import com.evrotia.app.gzrffc.util.LayoutUtils;
import com.evrotia.app.gzrffc.util.PopupWinUtils;
import com.evrotia.app.gzrffc.util.TabAnimationListener;

public class RFFCMainActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Log tag for the update URL and the raw update response.
	 */
	public static final String TAG = RFFCMainActivity.class.getSimpleName();

	// 资讯选项卡
	private View newsTab;
	private View introductionTab;
	// 首页选项卡
	private View mainTab;
	// 互动专区选项卡
	private View interationTab;
	// 更多选项卡
	private View moreTab;
	// 启动画面
	private ImageView splash;
	// 启动画面持续时间
	private CountDownTimer timer;
	private Animation fadeOut;
	// 切换选项卡图标
	private View newsIndicator;
	private View introductionIndicator;
	private View mainIndicator;
	private View interactionIndicator;
	private View moreIndicator;

	/**
	 * Keyed by tab view id, so onClick can look up an indicator straight from view.getId(); all
	 * five clickable tabs are put here in initViews.
	 */
	private SparseArray<View> indicators = new SparseArray<View>();
	/**
	 * Both ids start at the main tab, matching initMainFragment, so the first click on another tab
	 * hides the main indicator.
	 */
	private int curIndicatorId = R.id.main_tab;
	private int preIndicatorId = R.id.main_tab;

	/**
	 * One instance is shared with PopupWinUtils and FragmentUtil, so every tab switch goes through
	 * the same cache.
	 */
	private CacheFragmentTransaction transaction;

	private Animation tabAnimation;
	private Animation tinyTabAnimation;
	/**
	 * Holds the clicked view and the tiny animation; onClick sets the view before each tab
	 * animation starts.
	 */
	private TabAnimationListener mTabAnimationListener;

	/**
	 * Assigned only in checkUpdate, so it stays null until the splash ends.
	 */
	private RequestQueue mQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GzrffcApplication.addActivity(this);
		transaction = new CacheFragmentTransaction(this, 3);
		setContentView(R.layout.activity_main);

		// Must run before splash(), because the timer's onFinish uses the splash view.
		initViews();

		// 在这里设置启动画面
		splash();

		// initAnims runs here, so mTabAnimationListener exists before any tab can be clicked.
		initOthers();

		startService();
	}

	private void startService() {
		Intent service = new Intent(this, NewsPushService.class);
		startService(service);
	}

	private void splash() {
		fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		// Runs 4000 ms with 500 ms ticks; onTick does nothing, so only onFinish has any effect.
		timer = new CountDownTimer(4000, 500) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				// 启动画面消失，显示主界面
				splash.startAnimation(fadeOut);
				splash.setVisibility(View.GONE);

				// 在这里检测应用更新
				checkUpdate();
			}
		};
		timer.start();
	}

	private void initViews() {
		splash = (ImageView) findViewById(R.id.splash);

		newsTab = findViewById(R.id.news_tab);
		introductionTab = findViewById(R.id.introduction_tab);
		mainTab = findViewById(R.id.main_tab);
		interationTab = findViewById(R.id.interaction_tab);
		moreTab = findViewById(R.id.more_tab);

		newsIndicator = findViewById(R.id.news_tab_indicator);
		introductionIndicator = findViewById(R.id.introduction_tab_indicator);
		mainIndicator = findViewById(R.id.main_tab_indicator);
		interactionIndicator = findViewById(R.id.interaction_tab_indicator);
		moreIndicator = findViewById(R.id.more_tab_indicator);

		newsTab.setOnClickListener(this);
		introductionTab.setOnClickListener(this);
		mainTab.setOnClickListener(this);
		interationTab.setOnClickListener(this);
		moreTab.setOnClickListener(this);

		indicators.put(R.id.news_tab, newsIndicator);
		indicators.put(R.id.introduction_tab, introductionIndicator);
		indicators.put(R.id.main_tab, mainIndicator);
		indicators.put(R.id.interaction_tab, interactionIndicator);
		indicators.put(R.id.more_tab, moreIndicator);
	}

	private void initOthers() {
		initMainFragment();
		initAnims();
	}

	private void checkUpdate() {
		// Reads the application-wide user, so GzrffcApplication.user must be set before the splash
		// ends.
		long fid = GzrffcApplication.user.Id;
		String screen = AppUtils.getScreen(this);
		String imei = AppUtils.getIMEI(this);
		String v = AppUtils.getAppVersion(this);
		mQueue = GzrffcApplication.getRequestQueue();
		mQueue.add(newUpdateRequest(fid, screen, imei, v));
	}

	private void initAnims() {
		tabAnimation = AnimationUtils.loadAnimation(this, R.anim.tab_click_anim);
		tinyTabAnimation = AnimationUtils.loadAnimation(this,
				R.anim.tiny_tab_click_anim);
		// The tiny animation is handed to the listener, which is attached to the main tab
		// animation.
		mTabAnimationListener = new TabAnimationListener(tinyTabAnimation);
		tabAnimation.setAnimationListener(mTabAnimationListener);
	}

	private void initMainFragment() {
		// The key is stored on the application so that the main tab click in onClick can later
		// re-show the same fragment.
		GzrffcApplication.curFragmentKey = R.id.main_tab;
		transaction.show(GzrffcApplication.curFragmentKey);
	}

	@Override
	public void onClick(View view) {
		mTabAnimationListener.setView(view);
		view.startAnimation(tabAnimation);

		// Example: with main selected, tapping news gives pre = main_tab and cur = news_tab, so
		// the main indicator hides and the news indicator shows.
		preIndicatorId = curIndicatorId;
		curIndicatorId = view.getId();
		switchTabIndicator(curIndicatorId, preIndicatorId);

		switch (curIndicatorId) {
		case R.id.news_tab:
			// 资讯
			PopupWinUtils.showPageOptions(this, transaction,R.layout.popup_window_news, AppData.newsTabIds, view);
			break;
		case R.id.introduction_tab:
			PopupWinUtils.showPageOptions(this, transaction, R.layout.popup_window_introduction, AppData.introductionTabIds, view);
			break;
		case R.id.main_tab:
			// The main tab shows the fragment stored under curFragmentKey, passing the tab id,
			// rather than opening a popup.
			FragmentUtil
					.showFragmentBykey(transaction, GzrffcApplication.curFragmentKey, view.getId());
			break;
		case R.id.interaction_tab:
			// 互动专区
			PopupWinUtils.showPageOptions(this, transaction, R.layout.popup_window_interaction, AppData.interactionTabIds, view);
			break;
		case R.id.more_tab:
			// 更多
			PopupWinUtils.showPageOptions(this, transaction, R.layout.popup_window_more, AppData.moreTabIds, view);
			break;
		default:
			break;
		}
	}

	private void switchTabIndicator(int curTab, int preTab) {
		// Hiding comes before showing, so tapping the selected tab again (pre == cur) leaves its
		// indicator visible.
		indicators.get(preTab).setVisibility(View.INVISIBLE);
		indicators.get(curTab).setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		LayoutUtils.showQuitDialog(this);
	}

	@Override
	protected void onDestroy() {
		GzrffcApplication.removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Builds a GET request from the user id, screen, IMEI and app version, and logs the URL before
	 * returning it.
	 */
	private StringRequest newUpdateRequest(long fid, String screen, String imei,
			String v) {
		String url = "http://data.app.example/fuli/index.php/Version/Android?fid=" + fid
				+ "&screen=" + screen + "&imei=" + imei + "" + v;
		Log.i(TAG, url);
		return new StringRequest(Request.Method.GET, url, new CheckUpdateListener(),
				null);
	}

	private class CheckUpdateListener implements Response.Listener<String> {
		@Override
		public void onResponse(String response) {
			Log.i(TAG, response);
			Version v = JsonUtils.parseObject(response, Version.class);
			// A dialog opens only if parsing gives a Version whose d field is non-null and not
			// blank; otherwise the response is ignored.
			if (v != null && v.d != null && !v.d.isBlank()) {
				LayoutUtils.showUpgradeDialog(RFFCMainActivity.this, v);
			}
		}
	}

}
