/*
 * Shows a goal-scorer leaderboard in which each Shooter row has a rank, name, goal total and team
 * name. Rows whose teamId equals FULI_ID are highlighted in orange on a dark background, and the
 * first five rows show a tag image. Item ids come from each Shooter's ID through Long.valueOf.
 * Views are inflated with the parent's context, so the adapter holds no Context of its own.
 */
package com.evrotia.app.gzrffc.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.Shooter;

import java.util.ArrayList;

public class ShooterAdapter extends BaseAdapter {
    private static final String FULI_ID = "16668";

    private ArrayList<Shooter> shooters;

    public ShooterAdapter(ArrayList<Shooter> shooters) {
        this.shooters = shooters;
    }

    @Override
    public int getCount() {
        return shooters.size();
    }

    @Override
    public Object getItem(int position) {
        return shooters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Long.valueOf converts the shooter's ID into the row id.
        return Long.valueOf(shooters.get(position).ID);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_shooterboard, null);

            holder = new ViewHolder();
            holder.tag = (ImageView) convertView.findViewById(R.id.shooterboard_tag);
            holder.rank = (TextView) convertView.findViewById(R.id.shooter_rank);
            holder.name = (TextView) convertView.findViewById(R.id.shooter_name);
            holder.goals = (TextView) convertView.findViewById(R.id.shooter_goals);
            holder.team = (TextView) convertView.findViewById(R.id.shooter_team);

            // Selection is what lets a TextView with marquee ellipsizing scroll; it is set once at
            // inflation and stays set when the row is recycled.
            holder.name.setSelected(true);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Shooter shooter = shooters.get(position);
        // Calling equals on the constant means a null teamId simply takes the non-highlighted
        // branch.
        if (FULI_ID.equals(shooter.teamId)) {
            convertView.setBackgroundColor(0xff0b111e);
            holder.name.setTextColor(0xffeb9809);
            holder.goals.setTextColor(0xffeb9809);
            holder.team.setTextColor(0xffeb9809);
        } else {
            convertView.setBackgroundColor(0x71010510);
            holder.name.setTextColor(0xffffffff);
            holder.goals.setTextColor(0xffffffff);
            holder.team.setTextColor(0xffffffff);
        }

        if (position < 5) {
            holder.tag.setVisibility(View.VISIBLE);
        } else {
            holder.tag.setVisibility(View.INVISIBLE);
        }

        holder.rank.setText(position + 1 + "");
        holder.name.setText(shooter.name);
        // The two counts are added as integers before becoming text, so 3 home and 2 away goals
        // show "5".
        holder.goals.setText(String.valueOf(Integer.valueOf(shooter.homeShot)
                + Integer.valueOf(shooter.guestShot)));
        holder.team.setText(shooter.teamName);

        return convertView;
    }

    private class ViewHolder {
        public ImageView tag;
        public TextView rank;
        public TextView name;
        public TextView goals;
        public TextView team;
    }
}
