/*
 * Lists the goal scorers for the current year. initViews attaches a ShooterAdapter to the shared
 * shooters list, and initActions shows the loading dialog and queues the request. The year is
 * taken from today's date in the default time zone when the request is built. GetShooterListener
 * hides the dialog and, only if the parsed list is non-empty, replaces the shared list's contents
 * and notifies the adapter.
 */
package com.evrotia.app.gzrffc.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.adapter.ShooterAdapter;
import com.evrotia.app.gzrffc.bean.Shooter;
import com.evrotia.app.gzrffc.util.JsonUtils;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.TimeZone;

public class ShooterFragment extends BaseFragment{
	
	private ListView shooterList;
	private ShooterAdapter adapter;
	/**
	 * The adapter holds this same list, so it is refilled in place and the ListView keeps seeing
	 * the same instance.
	 */
	private ArrayList<Shooter> shooters = new ArrayList<>();

	@Override
	protected void initViews(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.fragment_shooter, container, false);
		shooterList = (ListView) rootView.findViewById(R.id.shooterboard_content);
		adapter = new ShooterAdapter(shooters);
		shooterList.setAdapter(adapter);
	}

	@Override
	protected void initListeners() {
		
	}

	@Override
	protected void initActions() {
		loadingDialog.show();
		requestQueue.add(newShooterRequest());
	}
	
	private StringRequest newShooterRequest() {
		// The single-URL constructor issues a GET, and failures go to LoadingErrorListener.
		return new StringRequest(
				"http://newdata.example/fuli/Index.php/Fuli/GetShookerList?lid=60&year=" + DateTime.today(TimeZone.getDefault()).getYear(),
				new GetShooterListener(), new LoadingErrorListener());
	}

	private class GetShooterListener implements Response.Listener<String> {

		@Override
		public void onResponse(String content) {
			loadingDialog.hide();
			ArrayList<Shooter> temShooters = JsonUtils.parseList(content, new TypeToken<ArrayList<Shooter>>(){}.getType());
			// An empty response keeps the shooters already on screen.
			if (temShooters.size() > 0) {
				shooters.clear();
				for(Shooter shooter : temShooters){
					shooters.add(shooter);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

}
