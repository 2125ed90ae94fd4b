/*
 * Shows the photo wall screen, whose upload button opens a multiple-image picker through an
 * implicit intent action.
 */
package com.evrotia.app.gzrffc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrotia.app.gzrffc.R;

public class PhotoWallFragment extends BaseFragment {

    private View upload;

    @Override
    protected void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_photowall, container, false);

        upload = rootView.findViewById(R.id.photowall_upload);
    }

    @Override
    protected void initListeners() {
        upload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The intent names only an action, so any activity registered for that action
                // handles the pick; if none is registered, startActivity throws
                // ActivityNotFoundException.
                Intent intent = new Intent("luminous.ACTION_MULTIPLE_PICK");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initActions() {
    }
}
