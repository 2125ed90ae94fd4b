/*
 * Inflates the team selection layout as the fragment's root view and does nothing more; no
 * listeners are attached and no actions run.
 */
package com.evrotia.app.gzrffc.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.evrotia.app.gzrffc.R;

/**
 * <p>
 * <strong>Description : </strong> 球队选择
 * </p>
 */
public class TeamFragment extends BaseFragment {

    @Override
    protected void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_team, container, false);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initActions() {

    }
}
