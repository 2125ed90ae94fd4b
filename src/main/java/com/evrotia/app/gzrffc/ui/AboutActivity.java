/*
 * Shows the installed app version and, when the check button is tapped, asks the server whether an
 * update exists. onClick gathers the user id, screen, IMEI and version, then queues a GET whose
 * URL carries the current version. CheckUpdateListener parses the JSON reply into Version and
 * either opens the upgrade dialog or shows a toast.
 */
package com.evrotia.app.gzrffc.ui;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.evrotia.app.gzrffc.GzrffcApplication;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.Version;
import com.evrotia.app.gzrffc.util.AppUtils;
import com.evrotia.app.gzrffc.util.JsonUtils;
import com.evrotia.app.gzrffc.util.LayoutUtils;

public class AboutActivity extends BaseActivity {

	private TextView versionView;
	private Button checkVersion;

	private long fid;
	private String screen;
	private String imei;
	private String v;

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_about);
		versionView = (TextView) findViewById(R.id.about_app_version);
		checkVersion = (Button) findViewById(R.id.about_check_version);
	}

	@Override
	protected void initListeners() {
		checkVersion.setOnClickListener(this);
	}

	@Override
	protected void initActions() {
		versionView.setText(AppUtils.getAppVersion(this));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.about_check_version:
			// Reads the user held statically by the application, which must already be set when
			// this button is tapped.
			fid = GzrffcApplication.user.Id;
			screen = AppUtils.getScreen(this);
			imei = AppUtils.getIMEI(this);
			v = AppUtils.getAppVersion(this);
			requestQueue.add(newUpdateRequest(fid, screen, imei, v));
			break;
		default:
			break;
		}
	}

	private StringRequest newUpdateRequest(long fid, String screen,
			String imei, String v) {
		String url = "http://api.example/fuli/index.php/Version/Android?v=" + v;
		Log.i(TAG, url);
		return new StringRequest(Method.GET, url,
				new CheckUpdateListener(), null);
	}

	private class CheckUpdateListener implements Response.Listener<String> {

		@Override
		public void onResponse(String response) {
			Log.i(TAG, response);
			Version version = JsonUtils.parseObject(response, Version.class);
			// An upgrade is offered only when the reply parses and its d field holds
			// non-whitespace text. A parse failure, a missing d or a blank d all lead to the "no
			// need to upgrade" toast.
			if (null != version && null != version.d
					&& !version.d.isBlank()) {
				LayoutUtils.showUpgradeDialog(context, version);
			} else {
				Toast.makeText(context, R.string.no_need_to_upgrade,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
