/*
 * Fills a wide standings row from each Score by writing its numeric fields as strings into nine
 * text columns. Rows whose n field contains FULI_TEAM get a dark background and orange text in
 * every column, and all other rows get a translucent background and white text. The list starts
 * out empty, so the adapter can be attached before any data arrives. change then swaps in a new
 * list and refreshes the view.
 */
package com.evrotia.app.gzrffc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.Score;

import java.util.ArrayList;

public class ScoreItemAdapter extends BaseAdapter {

	private static final String FULI_TEAM = "\ufffd\ufffd\ufffd\ufffd";

	private Context context;
	/**
	 * Starting with an empty list makes getCount return 0 until change is called.
	 */
	private ArrayList<Score> scores = new ArrayList<Score>();

	public ScoreItemAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Replaces the list reference and has the attached view query the adapter again.
	 */
	public void change(ArrayList<Score> scores) {
		this.scores = scores;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return scores.size();
	}

	@Override
	public Object getItem(int position) {
		return scores.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_it_scoreboard,
					null);

			holder = new ViewHolder();
			holder.changci = (TextView) convertView
					.findViewById(R.id.score_changci);
			holder.de = (TextView) convertView.findViewById(R.id.score_de);
			holder.jing = (TextView) convertView.findViewById(R.id.score_jin);
			holder.lost = (TextView) convertView.findViewById(R.id.score_lose);
			holder.peace = (TextView) convertView.findViewById(R.id.score_even);
			holder.point = (TextView) convertView
					.findViewById(R.id.score_score);
			holder.shi = (TextView) convertView.findViewById(R.id.score_shi);
			holder.total = (TextView) convertView
					.findViewById(R.id.score_total);

			holder.win = (TextView) convertView.findViewById(R.id.score_win);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Score score = scores.get(position);

		// Each field becomes text by concatenation with "", so a value of 12 shows as "12"; o
		// feeds both the point and total columns.
		holder.changci.setText(score.r + "");
		holder.de.setText(score.g + "");
		holder.jing.setText(score.gd + "");
		holder.lost.setText(score.l + "");
		holder.peace.setText(score.t + "");
		holder.point.setText(score.o + "");
		holder.shi.setText(score.gl + "");
		holder.total.setText(score.o + "");

		holder.win.setText(score.w + "");

		// All nine colours are set in both branches, because a recycled row would otherwise keep
		// the previous row's colours.
		if (score.n.contains(FULI_TEAM)) {
			convertView.setBackgroundColor(0xff0b111e);
			holder.changci.setTextColor(0xffeb9809);
			holder.de.setTextColor(0xffeb9809);
			holder.jing.setTextColor(0xffeb9809);
			holder.lost.setTextColor(0xffeb9809);
			holder.peace.setTextColor(0xffeb9809);
			holder.point.setTextColor(0xffeb9809);
			holder.shi.setTextColor(0xffeb9809);
			holder.total.setTextColor(0xffeb9809);
			holder.win.setTextColor(0xffeb9809);
		} else {
			convertView.setBackgroundColor(0x71010510);
			holder.changci.setTextColor(0xffffffff);
			holder.de.setTextColor(0xffffffff);
			holder.jing.setTextColor(0xffffffff);
			holder.lost.setTextColor(0xffffffff);
			holder.peace.setTextColor(0xffffffff);
			holder.point.setTextColor(0xffffffff);
			holder.shi.setTextColor(0xffffffff);
			holder.total.setTextColor(0xffffffff);
			holder.win.setTextColor(0xffffffff);
		}

		return convertView;
	}

	class ViewHolder {
		TextView changci;// 场次
		TextView win;// 胜
		TextView peace;// 平
		TextView lost;// 负
		TextView de;// 得
		TextView jing;// 净
		TextView shi;// 失
		TextView point;// 积分
		TextView total;// 积分

	}

}
