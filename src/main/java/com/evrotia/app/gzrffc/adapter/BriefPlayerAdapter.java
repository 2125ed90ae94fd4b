/*
 * Feeds a FancyCoverFlow with players so the list appears endless. The count is Integer.MAX_VALUE
 * whenever the list is non-empty, and every position is folded back into the list with modulo.
 * Each cover is a third of the screen wide and shows the player's head image, loaded by Picasso,
 * with the Chinese name beneath.
 */
package com.evrotia.app.gzrffc.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.BriefPlayer;
import com.evrotia.app.gzrffc.util.LayoutUtils;
import com.evrotia.app.gzrffc.view.FancyCoverFlow;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class BriefPlayerAdapter extends FancyCoverFlowAdapter {

	private ArrayList<BriefPlayer> players;
	private FancyCoverFlow.LayoutParams layoutParams;
	private Activity activity;

	public BriefPlayerAdapter(Activity activity, ArrayList<BriefPlayer> players) {
		this.activity = activity;
		this.players = players;
		// The width is computed once, and this single LayoutParams object is shared by every cover
		// inflated later.
		layoutParams = new FancyCoverFlow.LayoutParams(LayoutUtils.screenWidth(activity) / 3,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public int getCount() {
		// An empty list reports 0, so normal adapter calls never reach the modulo by zero below.
		return players.size() != 0 ? Integer.MAX_VALUE : 0;
	}

	@Override
	public Object getItem(int position) {
		// With 3 players, position 7 gives 7 % 3 = 1, the second player; the same fold is used for
		// ids and views.
		return players.get(position % players.size());
	}

	@Override
	public long getItemId(int position) {
		return players.get(position % players.size())._id;
	}

	@Override
	public View getCoverFlowItem(int position, View reusableView, ViewGroup parent) {
		ViewHolder holder;
		if (reusableView == null) {
			reusableView = View.inflate(activity, R.layout.item_main_player, null);
			holder = new ViewHolder();
			holder.playerCover = (ImageView) reusableView.findViewById(R.id.player_cover);
			holder.playerBriefInfo = (TextView) reusableView.findViewById(R.id.player_brief_info);
			reusableView.setTag(holder);
			// 设置控件的大小便于展示
			reusableView.setLayoutParams(layoutParams);
		} else {
			holder = (ViewHolder) reusableView.getTag();
		}
		BriefPlayer player = players.get(position % players.size());
		// When HeadUrl is blank, no load is started: a load pending for the reused cover is
		// cancelled and it shows the placeholder.
		if (StringUtils.isNotBlank(player.HeadUrl)) {
			Picasso.with(activity).load(player.HeadUrl).into(holder.playerCover);
		} else {
			Picasso.with(activity).cancelRequest(holder.playerCover);
			holder.playerCover.setImageResource(R.drawable.place_holder);
		}
		holder.playerBriefInfo.setText(player.ChineseName);
		return reusableView;
	}

	private class ViewHolder {
		public ImageView playerCover;
		public TextView playerBriefInfo;
	}
}
