/*
 * Feeds a FancyCoverFlow with squad members as an endless loop. The reported count is
 * Integer.MAX_VALUE whenever at least one Squad exists, and every position is mapped back into the
 * list with a modulo. Each cover shows a photo and a name. Every inflated cover takes the same
 * LayoutParams, which are one screen wide and match the parent's height.
 */
package com.evrotia.app.gzrffc.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.Squad;
import com.evrotia.app.gzrffc.util.LayoutUtils;
import com.evrotia.app.gzrffc.view.FancyCoverFlow;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class SquadAdapter extends FancyCoverFlowAdapter {
    private Activity activity;
    private ArrayList<Squad> squads;
    /**
     * One instance, built in the constructor, shared by every inflated cover.
     */
    private FancyCoverFlow.LayoutParams layoutParams;

    public SquadAdapter(Activity activity, ArrayList<Squad> squads) {
        this.activity = activity;
        this.squads = squads;
        layoutParams = new FancyCoverFlow.LayoutParams(LayoutUtils.screenWidth(activity),
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    // effectively endless so the cover flow can loop through the squad
    @Override
    public int getCount() {
        // An empty list reports 0, so no position is requested and the modulo below never divides
        // by zero.
        return squads.size() != 0 ? Integer.MAX_VALUE : 0;
    }

    @Override
    public Object getItem(int position) {
        // Wraps any position into the list; with 3 squads, position 7 gives index 1.
        return squads.get(position % squads.size());
    }

    @Override
    public long getItemId(int position) {
        return squads.get(position % squads.size())._id;
    }

    @Override
    public View getCoverFlowItem(int position, View reusableView, ViewGroup parent) {
        ViewHolder holder;
        if (reusableView == null) {
            reusableView = View.inflate(activity, R.layout.item_squad_position, null);

            holder = new ViewHolder();
            holder.photo = (ImageView) reusableView.findViewById(R.id.squad_position_photo);
            holder.text = (TextView) reusableView.findViewById(R.id.squad_player_name);

            reusableView.setTag(holder);
            // Layout params are applied only at inflation, and recycled covers keep them.
            reusableView.setLayoutParams(layoutParams);
        } else {
            holder = (ViewHolder) reusableView.getTag();
        }

        Squad squad = squads.get(position % squads.size());
        // Blank URLs are skipped, so Picasso is never asked to load an empty path; a reused photo
        // has its pending load cancelled and shows the placeholder.
        if (StringUtils.isNotBlank(squad.HeadUrl)) {
            Picasso.with(activity).load(squad.HeadUrl).into(holder.photo);
        } else {
            Picasso.with(activity).cancelRequest(holder.photo);
            holder.photo.setImageResource(R.drawable.place_holder);
        }
        holder.text.setText(squad.ChineseName);

        return reusableView;
    }

    private class ViewHolder {
        public ImageView photo;
        public TextView text;
    }
}
