/*
 * Starts process-wide services when the app launches: it builds the Volley queue and the image
 * loader, registers three local-broadcast receivers, then asks GzrffcWorker to log in. The
 * receivers take what arrives on the login, invitation and friends actions. A login result goes to
 * UserUtils.login, and the invitation and friend lists replace the static lists. exit stops
 * InviteService through the first tracked activity, finishes every tracked activity, then ends the
 * process.
 */
package com.evrotia.app.gzrffc;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.evrotia.app.gzrffc.bean.Friend;
import com.evrotia.app.gzrffc.bean.Invitation;
import com.evrotia.app.gzrffc.bean.User;
import com.evrotia.app.gzrffc.service.GzrffcWorker;
import com.evrotia.app.gzrffc.service.InviteService;
import com.evrotia.app.gzrffc.util.JsonUtils;
import com.evrotia.app.gzrffc.util.PrefsUtils;
import com.evrotia.app.gzrffc.util.UserUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * Process-wide state lives in static fields here: the Volley queue, the image loader, the current
 * user, invitation and friend lists, and every activity passed to addActivity and not yet to
 * removeActivity. Code that reads
 * them depends on onCreate having run first.
 */
public class GzrffcApplication extends Application {

	public static final String TAG = GzrffcApplication.class.getSimpleName();

	private static RequestQueue mQueue;
	private static ImageLoader mImageLoader;
	private static DisplayImageOptions options;
	private static ImageLoaderConfiguration config;
	private LocalBroadcastManager lbm;
	/**
	 * A sender must use exactly this action string, or that broadcast never reaches the receivers
	 * registered in onCreate.
	 */
	private IntentFilter loginFilter = new IntentFilter("com.evrotia.app.gzrffc.LOGIN");
	private IntentFilter invitationFilter = new IntentFilter("com.evrotia.app.gzrffc.FRESH_INVITATION");
	private IntentFilter friendFilter = new IntentFilter("com.evrotia.app.gzrffc.FRIENDS");
	private LoginReceiver loginReceiver = new LoginReceiver();
	private InvitationReceiver invitationReceiver = new InvitationReceiver();
	private FriendsReciver friendsReciver = new FriendsReciver();

	/**
	 * An activity stays listed until removeActivity is called, and exit finishes every one still
	 * listed.
	 */
	private static ArrayList<Activity> activities = new ArrayList<Activity>();

	public static User user = new User();

	public static ArrayList<Invitation> mInvitations = new ArrayList<Invitation>();
	public static ArrayList<Friend> mFriends = new ArrayList<Friend>();
	public static ArrayList<Long> readIds = new ArrayList<Long>();
	
	public static int curFragmentKey;
	public static String fromId = "101";

	/**
	 * The queue and loader are built before anything else, so getRequestQueue and getImageLoader
	 * return non-null once onCreate has run. The receivers are registered before the login service
	 * starts, so a result broadcast for that login finds a receiver.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		initRequestQueue();
		initImageLoader();
		lbm = LocalBroadcastManager.getInstance(this);
		lbm.registerReceiver(loginReceiver, loginFilter);
		lbm.registerReceiver(invitationReceiver, invitationFilter);
		lbm.registerReceiver(friendsReciver, friendFilter);
		// The "action" extra tells the worker which task to run; here it is the login.
		Intent loginIntent = new Intent(this, GzrffcWorker.class);
		loginIntent.putExtra("action", GzrffcWorker.ACTION_LOGIN);
		startService(loginIntent);
	}

	private void initImageLoader() {

		// Both empty URIs and failed loads show the placeholder. RGB_565 uses 2 bytes per pixel
		// instead of 4 for ARGB_8888. IN_SAMPLE_INT shrinks large images by an integer sampling
		// factor while decoding.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.showImageForEmptyUri(R.drawable.place_holder).showImageOnFail(R.drawable.place_holder)
				.showImageOnFail(R.drawable.place_holder).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

		// The loader uses 2 download threads and a 2 MB memory cache (2 * 1024 * 1024 = 2,097,152
		// bytes). Bitmaps in memory are capped at 400x400, and only one size of each image is kept
		// there. The disc cache holds 32 MB, with copies resized to fit 400x400 and saved as JPEG
		// at quality 100.
		config = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).threadPoolSize(2)
				.memoryCacheSize(2 * 1024 * 1024).memoryCacheExtraOptions(400, 400).discCacheSize(32 * 1024 * 1024)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheExtraOptions(400, 400, Bitmap.CompressFormat.JPEG, 100, null).build();
		// The loader is a singleton that must be initialised before any displayImage call; the
		// adapters reach it through getImageLoader.
		mImageLoader = ImageLoader.getInstance();

		mImageLoader.init(config);
	}

	/**
	 * This returns null if called before onCreate.
	 */
	public static ImageLoader getImageLoader() {
		return mImageLoader;
	}

	private void initRequestQueue() {
		mQueue = Volley.newRequestQueue(this);
	}

	public static RequestQueue getRequestQueue() {
		return mQueue;
	}

	private class LoginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only results tagged ACTION_LOGIN, the login command sent from onCreate, are handled. A
			// missing extra reads as 0 and is ignored.
			int action = intent.getIntExtra("network_action", 0);
			if (action == GzrffcWorker.ACTION_LOGIN) {
				String result = intent.getStringExtra("network_result");
				// A parsed user counts as logged in only when its Id is above 0. The response
				// carries no password, so the one stored under "user_passwd" is copied in, with an
				// empty string when none is stored.
				User user = JsonUtils.parseObject(result, User.class);
				if (user != null && user.Id > 0) {
					user.Passwd = PrefsUtils.getString(GzrffcApplication.this, "user_passwd", "");
					UserUtils.login(context, user);
				} else {
					Log.i(TAG, getResources().getString(R.string.login_failed));
				}
			}
		}
	}

	private class InvitationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// The static list is swapped for the broadcast's list rather than merged, and it
			// becomes null if the extra is absent.
			mInvitations = intent.getParcelableArrayListExtra("invitations");
		}
	}

	private class FriendsReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			mFriends = intent.getParcelableArrayListExtra("friends");
		}
	}

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * The first tracked activity only serves as the Context for stopping InviteService; with no
	 * tracked activities, the service is not stopped here.
	 */
	public static void exit() {
		if (activities.size() > 0) {
			if (activities.get(0) != null) {
				Activity activity = activities.get(0);
				Intent mIntent = new Intent(activity, InviteService.class);
				activity.stopService(mIntent);
			}
		}
		for (Activity activity : activities) {
			activity.finish();
		}

		// Ending the process discards all static state, so the next launch runs onCreate and logs
		// in again.
		System.exit(0);
	}

	public static DisplayImageOptions getOptions() {
		return options;
	}
	
	public static ImageLoaderConfiguration getConfig() {
		return config;
	}
}
