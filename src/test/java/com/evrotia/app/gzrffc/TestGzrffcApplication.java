/*
 * Prepares each test's start of the app. It drops LocalBroadcastManager's singleton, makes sure
 * the local backend is running and clears the app's static state, and only then lets
 * GzrffcApplication start.
 */
package com.evrotia.app.gzrffc;

import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app as Robolectric creates it for each test (it picks up Test + the manifest's application
 * class). The backend stand-in is started first. Each test is a new start of the app, but
 * Robolectric keeps one JVM: the process-wide state that a new process would start without is
 * cleared first, so that GzrffcApplication's receivers and the app's broadcasts meet on this
 * start's LocalBroadcastManager.
 */
public class TestGzrffcApplication extends GzrffcApplication {

	@Override
	public void onCreate() {
		// Cleared so that getInstance builds a new manager for this application before
		// super.onCreate registers its receivers.
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		Host.backend();
		// Runs before super.onCreate, so that the start sees empty lists and none of the previous
		// test's services.
		Host.resetApp();
		super.onCreate();
	}
}
