/*
 * Static helpers shared by the Robolectric tests. They start the local backend once per JVM and
 * run the services the app queued. They keep those services' controllers so resetApp can destroy
 * them. They can also replace the app's Volley queue and drive the main looper while answers
 * arrive. await is the loop most other helpers rely on: it idles the looper, starts newly queued
 * services and polls a condition. The remaining helpers tap menus, pull lists and read texts back,
 * and they assume an activity that is already set up.
 */
package com.evrotia.app.gzrffc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import com.evrotia.app.gzrffc.bean.Friend;
import com.evrotia.app.gzrffc.bean.User;
import com.evrotia.app.gzrffc.service.GzrffcWorker;
import com.evrotia.app.gzrffc.ui.RFFCMainActivity;
import com.evrotia.app.gzrffc.util.PrefsUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import standin.server.BackendServer;

/**
 * The part of the Android host that Robolectric leaves out, for the start and the tests: the
 * backend stand-in, services that the app starts (Robolectric only records them) and waiting on
 * the main looper while Volley's answers arrive.
 */
public final class Host {

	/**
	 * Each sandbox's class loader has its own copy of this field, so the system property is what
	 * guards across sandboxes.
	 */
	private static BackendServer backend;
	/**
	 * Controllers of every service started since the last resetApp, which destroys them in order.
	 */
	private static final List<ServiceController<? extends Service>> services = new ArrayList<>();

	private Host() {
	}

	/**
	 * Starts the backend stand-in once per JVM; it listens on 127.0.0.1:80. A second Robolectric
	 * sandbox in the same JVM finds the port taken by the first one's stand-in and uses that.
	 */
	public static synchronized void backend() {
		if (backend == null && System.getProperty("standin.backend") == null) {
			try {
				backend = BackendServer.start();
				// Set only after a successful start. A start that throws leaves both guards unset,
				// so the next call tries again.
				System.setProperty("standin.backend", "running");
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	/**
	 * Clears the process-wide state that a new start of the app would not carry over, and stops the
	 * services of the previous start (their timers would otherwise run on into the next test).
	 */
	public static void resetApp() {
		for (ServiceController<? extends Service> service : services) {
			service.destroy();
		}
		services.clear();
		GzrffcApplication.user = new User();
		GzrffcApplication.mFriends = new ArrayList<>();
		GzrffcApplication.mInvitations = new ArrayList<>();
		GzrffcApplication.readIds.clear();
		GzrffcWorker.tryLogin = false;
	}

	/**
	 * Logs in as a saved account would at the app's start: the name and password are saved, and
	 * GzrffcWorker's login command runs as GzrffcApplication sends it. Waits for the stand-in's
	 * answer, which GzrffcApplication's receiver (registered first) has then taken, and tells
	 * whether it logged the user in.
	 */
	public static boolean login(String name, String passwd) {
		Context context = RuntimeEnvironment.getApplication();
		PrefsUtils.putString(context, "user_name", name);
		PrefsUtils.putString(context, "user_passwd", passwd);
		// A one-element array, so the anonymous receiver can set a flag that this method reads
		// back.
		boolean[] answered = {false};
		BroadcastReceiver answer = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				answered[0] = true;
			}
		};
		// Registered after GzrffcApplication's receiver. LocalBroadcastManager delivers in
		// registration order, so once this flag is set, that receiver has already handled the same
		// broadcast.
		LocalBroadcastManager.getInstance(context).registerReceiver(answer,
				new IntentFilter("com.evrotia.app.gzrffc.LOGIN"));
		GzrffcWorker.tryLogin = false;
		// startService only records the intent. The await below creates and starts the worker
		// through runStartedServices.
		context.startService(new Intent(context, GzrffcWorker.class).putExtra("action", GzrffcWorker.ACTION_LOGIN));
		boolean arrived = await(() -> answered[0], 5000);
		// Unregistered before the result is checked, so that a receiver from a timed-out login
		// does not linger into later ones.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(answer);
		if (!arrived) {
			throw new AssertionError("no answer to the login");
		}
		return GzrffcApplication.user.isLogin;
	}

	/** Asks the stand-in directly, as another client would, e.g. to see what it now holds. */
	public static String get(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try (InputStream in = connection.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			} finally {
				// Runs even when reading fails. Any IOException, including the one getInputStream
				// throws for an error status, is rethrown unchecked.
				connection.disconnect();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Stands in for the network from here on: each request of the app's Volley queue gets the
	 * answer for its URL as the body, or fails as with no connection where the answer is null.
	 * Screens and services created later take this queue up.
	 */
	public static void network(Function<String, String> answer) {
		// Volley's Network has a single method, so a lambda can serve as one. A null answer throws
		// NoConnectionError, which Volley hands to the request's error listener.
		RequestQueue queue = new RequestQueue(new NoCache(), request -> {
			String body = answer.apply(request.getUrl());
			if (body == null) {
				throw new NoConnectionError();
			}
			// Status 200 with a UTF-8 plain-text content type; the final false means the response
			// is not a not-modified one.
			return new NetworkResponse(200, body.getBytes(StandardCharsets.UTF_8),
					Map.of("Content-Type", "text/plain; charset=utf-8"), false);
		});
		queue.start();
		// Swaps the application's static queue by reflection. Code that already holds the old
		// queue keeps using it.
		ReflectionHelpers.setStaticField(GzrffcApplication.class, "mQueue", queue);
	}

	/** Creates and starts each service the app has asked for since the last call. */
	@SuppressWarnings("unchecked")
	public static List<Service> runStartedServices() {
		List<Service> started = new ArrayList<>();
		Intent intent;
		// getNextStartedService removes the record it returns, so each intent is handled only once
		// across calls and loops.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				// The class is resolved from the intent's explicit component name.
				Class<? extends Service> type = (Class<? extends Service>) Class
						.forName(intent.getComponent().getClassName());
				ServiceController<? extends Service> service = Robolectric.buildService(type, intent).create()
						.startCommand(0, 1);
				services.add(service);
				started.add(service.get());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		return started;
	}

	/** Runs the main looper until the condition holds, running started services meanwhile. */
	public static boolean await(BooleanSupplier condition, long timeoutMillis) {
		// The deadline uses the wall clock, because Volley's dispatcher threads and service
		// threads work in real time while the looper is idled.
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			runStartedServices();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				// The 20 ms pauses give those threads time to post their answers between idles.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				// Restores the interrupt flag and gives up early, reporting false.
				return false;
			}
		}
		// One last check, so that a condition which became true during the final sleep still
		// counts.
		return condition.getAsBoolean();
	}

	/** The app's start, then an item of a bottom tab's popup menu. */
	public static RFFCMainActivity openFromMenu(int tab, int item) {
		RFFCMainActivity main = Robolectric.buildActivity(RFFCMainActivity.class).setup().get();
		menuItem(main, tab, item);
		return main;
	}

	/** Taps a bottom tab of the main screen, then an item of the popup menu it opens. */
	public static void menuItem(Activity main, int tab, int item) {
		// The tab's click handler shows a popup window. getLatestPopupWindow returns that window,
		// whose content view holds the item.
		main.findViewById(tab).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item)
				.performClick();
		// Idles so that work posted by the item's handler has run before callers inspect the
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens a screen from a bottom tab's popup menu; answers the screen now shown. */
	public static View showFromMenu(Activity main, int tab, int item) {
		menuItem(main, tab, item);
		ViewGroup container = main.findViewById(R.id.fragment_container);
		for (int i = 0; i < container.getChildCount(); i++) {
			// The first visible child is taken as the shown screen, and hidden siblings are
			// skipped.
			if (container.getChildAt(i).getVisibility() == View.VISIBLE) {
				return container.getChildAt(i);
			}
		}
		throw new AssertionError("no screen shown");
	}

	/**
	 * A finger pulls a pull-to-refresh widget by dy (> 0 down from the top, < 0 up from the
	 * bottom, its list scrolled to that end first where it has items) and lets go.
	 */
	public static void pull(PullToRefreshBase<?> widget, float dy) {
		AbsListView list = widget.getRefreshableView();
		// An empty list is left alone. Otherwise a downward pull first selects item 0 and an
		// upward pull the last item, so the list sits at the end the pull needs.
		if (list.getCount() > 0) {
			list.setSelection(dy > 0 ? 0 : list.getCount() - 1);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// The finger starts at the widget's centre. For example, a dy of 200 moves it to y+50,
		// y+100, y+150 and y+200 over four moves and lifts it at y+200.
		float x = widget.getWidth() / 2f, y = widget.getHeight() / 2f;
		widget.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++) {
			// Event times of 10 to 40 ms, then 50 ms for the lift, keep the gesture in order at a
			// steady speed.
			widget.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 4, 0));
		}
		widget.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** Friends as the contacts list shows them: each group's title as [tag], then its friends' names. */
	public static List<String> rows(List<Friend> friends) {
		List<String> rows = new ArrayList<>();
		for (Friend friend : friends) {
			// A null UserName marks a group header, which is shown by its tag in brackets.
			rows.add(friend.UserName == null ? "[" + friend.tag + "]" : friend.UserName);
		}
		return rows;
	}

	/** The text of the activity's TextView with that id. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The texts of the shown TextViews under the given view, in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		collect(view, texts);
		return texts;
	}

	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	private static void collect(View view, List<String> texts) {
		// An invisible or gone view hides its whole subtree, so the recursion stops here.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// TextView subclasses such as buttons and edit fields count too; empty texts are skipped.
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				texts.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
