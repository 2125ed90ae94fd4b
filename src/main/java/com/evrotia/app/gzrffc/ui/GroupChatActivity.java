/*
 * Activity whose setup hooks and click handler all do nothing; it sets no content view and sends
 * no requests.
 */
package com.evrotia.app.gzrffc.ui;

import android.view.View;

public class GroupChatActivity extends BaseActivity {

	@Override
	protected void initViews() {

	}

	@Override
	protected void initListeners() {

	}

	@Override
	protected void initActions() {

	}

	@Override
	public void onClick(View v) {

	}

}
