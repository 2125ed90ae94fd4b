/*
 * Inflates R.layout.fragment_field into rootView and nothing more: it registers no listeners and
 * runs no start-up actions, so the layout is shown as it is.
 */
package com.evrotia.app.gzrffc.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.evrotia.app.gzrffc.R;

public class FieldFragment extends BaseFragment {

	@Override
	protected void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_field, container, false);
	}

	@Override
	protected void initListeners() {

	}

	@Override
	protected void initActions() {

	}

}
