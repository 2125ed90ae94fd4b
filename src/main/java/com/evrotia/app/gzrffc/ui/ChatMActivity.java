/*
 * Shows a pull-to-refresh list of chat speeches under a rotating banner strip. initActions sets up
 * the adapters and sends the first refresh request. Each Volley response is parsed into a
 * MainChat: its chats are merged into speeches according to the listener's mode, and on refresh
 * its focus banners replace the banner list. UI steps that must follow the data go through
 * ChatMHandler messages. One code ends the refresh animation, one marks banners ready, and any
 * other code is taken as a pager position. BannerRunnable reposts itself every VIEWPAGER_DELAY ms
 * between onResume and onPause to drive the rotation.
 */
package com.evrotia.app.gzrffc.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evrotia.app.gzrffc.GzrffcApplication;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.adapter.ChatBannerAdapter;
import com.evrotia.app.gzrffc.adapter.ChatMainItemAdapter;
import com.evrotia.app.gzrffc.bean.Banner;
import com.evrotia.app.gzrffc.bean.MainChat;
import com.evrotia.app.gzrffc.bean.Speech;
import com.evrotia.app.gzrffc.util.JsonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ChatMActivity extends BaseActivity {

	// chat main page
	private ViewPager pager;
	private TextView bannerDesc;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private View makeSpeech, browseContacts, register;

	// chat main page - viewpager
	private static final int VIEWPAGER_DELAY = 5000;
	/**
	 * Layout ids of the indicator dots. createIndicators takes a prefix of this array, so at most
	 * four banners can get a dot, which matches DEFAULT_BANNERS_SIZE.
	 */
	private int[] INDICATORS = new int[] { R.id.banner_indicator_1,
			R.id.banner_indicator_2, R.id.banner_indicator_3,
			R.id.banner_indicator_4 };

	/**
	 * Dots currently shown, one per banner in banner order. changeIndicatorAndDesc indexes this
	 * list modulo its size.
	 */
	private ArrayList<ImageView> indicatorViews = new ArrayList<ImageView>();
	private int[] mIndicators;

	private MainChat mc = new MainChat();

	private ArrayList<Speech> speeches = new ArrayList<Speech>();
	private ArrayList<Banner> banners = new ArrayList<Banner>();

	private ChatBannerAdapter bannerAdapter;
	private ChatMainItemAdapter speechAdapter;

	private Thread bannerThread;
	/**
	 * Pager position the next automatic tick moves to. It keeps growing without wrapping, and
	 * readers reduce it modulo the list sizes.
	 */
	private int curPosition = 0;
	/**
	 * Id of the last row after the most recent non-empty merge, sent as eid by load-more. It stays
	 * 0 until a list arrives.
	 */
	private long lastSpeechId = 0;

	/**
	 * Set only by the handler once banners arrive. Until then the rotation and indicator code do
	 * nothing, so they never index the empty dot list.
	 */
	private boolean bannerIsSet = false;

	private ChatMHandler handler;
	private BannerRunnable bannerTask = new BannerRunnable();

	private static final int DEFAULT_BANNERS_SIZE = 4;

	/**
	 * These high values stay apart from the small pager positions that BannerRunnable sends as
	 * message codes, which the handler's default branch consumes.
	 */
	private static final int SPEECHES_DATA_HAS_CHANGED = 0x10000000;
	private static final int BANNERS_DATA_HAS_CHANGED = 0x10000001;
	/**
	 * Request code for RegisterActivity. onActivityResult reacts only to this code with RESULT_OK.
	 */
	public static final int REGISTER_CODE = 0x200;

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_chat_main);
		pager = (ViewPager) findViewById(R.id.chat_banner_images);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.chat_main_speeches);
		mListView = mPullToRefreshListView.getRefreshableView();
		bannerDesc = (TextView) findViewById(R.id.chat_banner_desc);

		makeSpeech = findViewById(R.id.chat_main_make_speech_container);
		browseContacts = findViewById(R.id.chat_main_browse_contacts_container);
		register = findViewById(R.id.chat_main_register_container);
	}

	@Override
	protected void initListeners() {
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				curPosition = position;
				changeIndicatorAndDesc(curPosition);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// 判断滚动的方向，刷新完毕后结束刷新
						if (refreshView.isHeaderShown()) {
							// Pulling down reloads from scratch with eid 0 and replaces the list.
							requestQueue.add(newSpeechRequest(0,
									SpeechListener.REFRESH_MODE));
						} else {
							// Pulling up asks for entries after lastSpeechId and appends them.
							requestQueue.add(newSpeechRequest(lastSpeechId,
									SpeechListener.LOADMORE_MODE));
						}
					}
				});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				long uid = GzrffcApplication.user.Id;
				Speech s = (Speech) parent.getItemAtPosition(position);
				long fid = s.UserId;
				// A private chat needs login, non-zero ids on both sides, and an author other than
				// the user. Otherwise the else chain toasts the first failing check in that order.
				// For example, logged in with uid 5 and fid 5 gives can_not_chat_with_self.
				if (GzrffcApplication.user.isLogin && (fid != uid) && (fid != 0)
						&& (uid != 0)) {
					Intent intent = new Intent(context,
							PrivateChatActivity.class);
					intent.putExtra("uid", uid);
					intent.putExtra("fid", fid);
					intent.putExtra("fimg", s.HeadImage);
					intent.putExtra("fname", s.UserName);
					startActivity(intent);
				} else {
					if (!GzrffcApplication.user.isLogin) {
						Toast.makeText(context, R.string.you_do_not_login,
								Toast.LENGTH_SHORT).show();
					} else {
						if (uid == 0) {
							Toast.makeText(context, R.string.you_do_not_login,
									Toast.LENGTH_SHORT).show();
						} else {
							if (fid == 0) {
								Toast.makeText(context,
										R.string.can_not_chat_with_anonym,
										Toast.LENGTH_SHORT).show();
							} else {
								if (fid == uid) {
									Toast.makeText(context,
											R.string.can_not_chat_with_self,
											Toast.LENGTH_SHORT).show();
								}
							}

						}
					}
				}
			}

		});
		makeSpeech.setOnClickListener(this);
		browseContacts.setOnClickListener(this);
		register.setOnClickListener(this);
	}

	@Override
	protected void initActions() {
		handler = new ChatMHandler(this);
		// The adapters hold the same list objects that SpeechListener mutates in place, so
		// notifyDataSetChanged is enough to refresh them; assigning new lists would leave the
		// adapters on the old ones.
		bannerAdapter = new ChatBannerAdapter(this, banners);
		pager.setAdapter(bannerAdapter);
		speechAdapter = new ChatMainItemAdapter(this, speeches);
		mListView.setAdapter(speechAdapter);
		// Dismissed by whichever listener, success or error, answers the request.
		loadingDialog.show();
		requestQueue.add(newSpeechRequest(0, SpeechListener.REFRESH_MODE));
	}

	/**
	 * Runs for an automatic tick with the position captured when the message was sent. After
	 * scrolling it advances curPosition, so a tick at 2 shows page 2 and leaves 3 for the next
	 * one.
	 */
	private void changeThings(int position) {
		pager.setCurrentItem(position, true);
		changeIndicatorAndDesc(curPosition);
		curPosition++;
	}

	/**
	 * Clears every dot, then highlights the dot at position modulo the dot count and shows the
	 * title of banner position modulo the banner count. For example, position 5 with 3 banners
	 * selects dot 2 and banner 2's title.
	 */
	private void changeIndicatorAndDesc(int position) {
		if ((bannerIsSet) && (banners.size() > 0)) {
			for (ImageView iv : indicatorViews) {
				iv.setImageResource(R.drawable.banner_indicator_normal);
			}
			indicatorViews.get(position % indicatorViews.size()).setImageResource(R.drawable.banner_indicator_selected);
			bannerDesc.setText(banners.get(position % banners.size()).title);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The thread runs one tick; after that, the ticks are posted on the handler and so run on
		// its thread.
		bannerTask.loop = true;
		bannerThread = new Thread(bannerTask);
		bannerThread.start();
		// Login may change while this screen is hidden, so the buttons are rechecked on every
		// resume.
		changeLayout(GzrffcApplication.user.isLogin);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing loop stops a running tick from reposting, and removeCallbacks drops the tick
		// already queued.
		bannerTask.loop = false;
		handler.removeCallbacks(bannerTask);
		bannerThread = null;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.chat_main_make_speech_container:
			intent.setClass(ChatMActivity.this, SendSpeechActivity.class);
			startActivity(intent);
			break;
		case R.id.chat_main_browse_contacts_container:
			intent.setClass(ChatMActivity.this, ContactsActivity.class);
			startActivity(intent);
			break;
		case R.id.chat_main_register_container:
			intent.setClass(ChatMActivity.this, RegisterActivity.class);
			startActivityForResult(intent, REGISTER_CODE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from the register screen refreshes the buttons.
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == REGISTER_CODE) {
				changeLayout(GzrffcApplication.user.isLogin);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * One listener per request, with its mode fixed at construction and used to decide how results
	 * merge.
	 */
	private class SpeechListener implements Response.Listener<String> {

		public static final int REFRESH_MODE = 0x200;
		public static final int LOADMORE_MODE = 0x201;
		public static final int UPDATE_MODE = 0x202;

		private int mode;

		public SpeechListener(int mode) {
			this.mode = mode;
		}

		@Override
		public void onResponse(String response) {
			// A null parse leaves both lists untouched and only closes the dialog and the refresh
			// animation.
			mc = JsonUtils.parseObject(response, MainChat.class);
			if (mc != null) {
				onSpeechChanged(mc.chats);
				onBannerChanged(mc.focus);
			} else {
				loadingDialog.dismiss();
				handler.obtainMessage(SPEECHES_DATA_HAS_CHANGED).sendToTarget();
			}
		}

		private void onSpeechChanged(ArrayList<Speech> tempSpeeches) {
			if ((tempSpeeches != null) && (tempSpeeches.size() > 0)) {
				// Refresh replaces the list and load-more appends. Update inserts at the front in
				// reverse, which keeps the incoming order: [a, b] into [x] gives [a, b, x].
				switch (mode) {
				case REFRESH_MODE:
					speeches.clear();
					for (Speech s : tempSpeeches) {
						speeches.add(s);
					}
					break;
				case LOADMORE_MODE:
					for (Speech s : tempSpeeches) {
						speeches.add(s);
					}
					break;
				case UPDATE_MODE:
					for (int i = tempSpeeches.size() - 1; i >= 0; i--) {
						speeches.add(0, tempSpeeches.get(i));
					}
					break;
				default:
					break;
				}
				speechAdapter.notifyDataSetChanged();
				// Recomputed from the adapter's id for the last row. The next load-more sends it
				// as eid.
				lastSpeechId = speechAdapter.getItemId((speechAdapter.getCount() - 1));
			} else {
				switch (mode) {
				case REFRESH_MODE:
					Toast.makeText(context, R.string.no_new_speech,
							Toast.LENGTH_LONG).show();
					break;
				case LOADMORE_MODE:
					Toast.makeText(context, R.string.no_more_speech,
							Toast.LENGTH_LONG).show();
					break;
				case UPDATE_MODE:
					break;
				default:
					break;
				}
			}
			// Both branches end here, so the refresh header or footer closes even when nothing new
			// came.
			loadingDialog.dismiss();
			handler.obtainMessage(SPEECHES_DATA_HAS_CHANGED).sendToTarget();
		}

		private void onBannerChanged(ArrayList<Banner> tempBanners) {
			// Banners change only on refresh responses holding at most DEFAULT_BANNERS_SIZE
			// entries. A list of 5 is ignored. An empty list clears the banners, and the rotation
			// then stays idle because of its size check.
			if ((mode == REFRESH_MODE) && (tempBanners != null)
					&& (tempBanners.size() <= DEFAULT_BANNERS_SIZE)) {
				banners.clear();
				for (Banner b : tempBanners) {
					banners.add(b);
				}
				createIndicators(banners.size());
				handler.obtainMessage(BANNERS_DATA_HAS_CHANGED).sendToTarget();
			}
		}

	}

	/**
	 * Cleans up exactly like an empty result but shows no message and leaves the lists as they
	 * were.
	 */
	private class SpeechErrorListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			loadingDialog.dismiss();
			handler.obtainMessage(SPEECHES_DATA_HAS_CHANGED).sendToTarget();
		}

	}

	/**
	 * Static and holding only a weak reference, so queued messages do not keep a finished activity
	 * alive; messages arriving after collection are dropped.
	 */
	private static class ChatMHandler extends Handler {
		private WeakReference<ChatMActivity> mActivity;

		public ChatMHandler(ChatMActivity activity) {
			mActivity = new WeakReference<ChatMActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChatMActivity activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
				case SPEECHES_DATA_HAS_CHANGED:
					activity.mPullToRefreshListView.onRefreshComplete();
					break;
				case BANNERS_DATA_HAS_CHANGED:
					activity.bannerIsSet = true;
					activity.bannerAdapter.notifyDataSetChanged();
					break;
				default:
					activity.changeThings(msg.what);
					break;
				}
			}
		}
	}

	private class BannerRunnable implements Runnable {

		public boolean loop = true;

		@Override
		public void run() {
			if (loop) {
				if ((bannerIsSet) && (banners.size() > 0)) {
					// The current position becomes the message code, which the handler's default
					// branch passes to changeThings.
					handler.sendEmptyMessage(curPosition);
				}
				// Reposted even before banners exist, so the rotation starts by itself once they
				// arrive.
				handler.postDelayed(this, VIEWPAGER_DELAY);
			}
		}

	}

	private StringRequest newSpeechRequest(long eid, int mode) {
		// od is 0 for refresh mode and 1 for the other modes. eid carries the anchor id, which is
		// 0 on refresh.
		String url = "http://newdata.example/fuli/index.php/" + "Chats?" + "c=" + 15 + "&" + "od="
				+ ((mode == SpeechListener.REFRESH_MODE) ? 0 : 1) + "&" + "eid"
				+ "=" + eid;
		Log.i(TAG, url);
		return new StringRequest(Method.GET, url, new SpeechListener(mode), new SpeechErrorListener());
	}

	/**
	 * A logged-in user sees the contacts entry; otherwise only the register entry is shown.
	 */
	private void changeLayout(boolean status) {
		if (status) {
			browseContacts.setVisibility(View.VISIBLE);
			register.setVisibility(View.GONE);
		} else {
			browseContacts.setVisibility(View.GONE);
			register.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the dots shown before, then shows the first size ids in order. size must not exceed
	 * INDICATORS.length, which onBannerChanged ensures. For example, size 3 shows dots 1 to 3.
	 */
	private void createIndicators(int size) {
		for (ImageView iv : indicatorViews) {
			iv.setVisibility(View.GONE);
		}
		indicatorViews.clear();
		mIndicators = new int[size];
		int i = 0;
		for (i = 0; i < size; i++) {
			mIndicators[i] = INDICATORS[i];
		}
		for (i = 0; i < mIndicators.length; i++) {
			ImageView iv = (ImageView) findViewById(mIndicators[i]);
			iv.setVisibility(View.VISIBLE);
			indicatorViews.add(iv);
		}
	}
}
