package com.evrotia.app.gzrffc.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Robolectric.buildActivity;

import android.widget.TextView;

import com.evrotia.app.gzrffc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutJobTest {

	@Test
	public void showsTheAppsVersion() {
		AboutActivity about = buildActivity(AboutActivity.class).setup().get();

		// versionName of the manifest
		assertEquals("1.0", ((TextView) about.findViewById(R.id.about_app_version)).getText().toString());
	}
}
