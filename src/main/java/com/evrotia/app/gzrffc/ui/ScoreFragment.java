/*
 * Shows the scoreboard by fetching it once and filling two LinearLayouts with rows built by two
 * adapters. initActions shows the loading dialog and queues the request, and failures go to
 * LoadingErrorListener. GetScoreListener hides the dialog, empties both layouts, passes the parsed
 * list to both adapters, then adds one view per entry to each layout.
 */
package com.evrotia.app.gzrffc.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.adapter.ScoreAdapter;
import com.evrotia.app.gzrffc.adapter.ScoreItemAdapter;
import com.evrotia.app.gzrffc.bean.Score;
import com.evrotia.app.gzrffc.util.JsonUtils;

import java.util.ArrayList;

public class ScoreFragment extends BaseFragment {
	private LinearLayout scoreList;
	private ScoreAdapter adapter;
	private ScoreItemAdapter scadapter;
	private LinearLayout list;

	private ArrayList<Score> scores = new ArrayList<>();

	@Override
	protected void initViews(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.fragment_score, container, false);
		scoreList = (LinearLayout) rootView
				.findViewById(R.id.scoreboard_content);
		list = (LinearLayout) rootView.findViewById(R.id.lv_list);
		adapter = new ScoreAdapter(getActivity());
		scadapter = new ScoreItemAdapter(getActivity());
	}

	@Override
	protected void initListeners() {

	}

	@Override
	protected void initActions() {
		loadingDialog.show();
		requestQueue.add(newScoreRequest());
	}

	private StringRequest newScoreRequest() {
		// The single-URL StringRequest constructor issues a GET.
		return new StringRequest(
				"http://newdata.example/fuli/index.php/Fuli/GetScoreboard?id=60",
				new GetScoreListener(), new LoadingErrorListener());
	}

	private class GetScoreListener implements Response.Listener<String> {

		@Override
		public void onResponse(String content) {
			loadingDialog.hide();
			// Both containers are emptied first so that a repeated response does not append
			// duplicate rows.
			scoreList.removeAllViews();
			list.removeAllViews();
			ArrayList<Score> scores = JsonUtils.parseList(content,
					new TypeToken<ArrayList<Score>>() {
					}.getType());
			// Each adapter gets the list through change before getView is called, because the
			// views are built from it. getView is called directly with no recycled view or parent,
			// since these are plain layouts rather than list views.
			adapter.change(scores);
			scadapter.change(scores);
			if (scores.size() > 0) {
				for (int i = 0; i < scores.size(); i++) {
					scoreList.addView(adapter.getView(i, null, null));
					list.addView(scadapter.getView(i, null, null));
				}
			}
		}
	}
}
