package com.evrotia.app.gzrffc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.BackendServer;

/**
 * The part of the Android host that Robolectric leaves out, for the start and the tests: the
 * backend stand-in, services that the app starts (Robolectric only records them) and waiting on
 * the main looper while Volley's answers arrive.
 */
public final class Host {

	private static BackendServer backend;

	private Host() {
	}

	/** Starts the backend stand-in once per JVM; it listens on 127.0.0.1:80. */
	public static synchronized BackendServer backend() {
		if (backend == null) {
			try {
				backend = BackendServer.start();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return backend;
	}

	/** Creates and starts each service the app has asked for since the last call. */
	@SuppressWarnings("unchecked")
	public static List<Service> runStartedServices() {
		List<Service> started = new ArrayList<>();
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				Class<? extends Service> type = (Class<? extends Service>) Class
						.forName(intent.getComponent().getClassName());
				started.add(Robolectric.buildService(type, intent).create().startCommand(0, 1).get());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		return started;
	}

	/** Runs the main looper until the condition holds, running started services meanwhile. */
	public static boolean await(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			runStartedServices();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return condition.getAsBoolean();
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
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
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
