/*
 * Shows Score rows as a ranked table, where each row's rank is its list position plus one and its
 * n field goes in the team column. Rows whose n contains FULI_TEAM get a dark background with
 * orange text, and all other rows get a translucent background with white text. The first five
 * rows also show the tag image. The list arrives only through change, which also triggers the
 * refresh, and getCount reads it directly, so change must run before the list first asks for a
 * count.
 */
package com.evrotia.app.gzrffc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.Score;

import java.util.ArrayList;

public class ScoreAdapter extends BaseAdapter {
    private static final String FULI_TEAM = "\ufffd\ufffd\ufffd\ufffd";

    private Context context;
    private ArrayList<Score> scores;

    public ScoreAdapter(Context context) {
        this.context = context;
    }

    /**
     * The given list is kept by reference, and notifyDataSetChanged makes the attached list view
     * query the count and rows again.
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_scoreboard, null);

            holder = new ViewHolder();
            holder.tag = (ImageView) convertView.findViewById(R.id.scoreboard_tag);
            holder.rank = (TextView) convertView.findViewById(R.id.score_rank);
            holder.team = (TextView) convertView.findViewById(R.id.score_team);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Score score = scores.get(position);
        // Both branches set the background and every text colour, so a recycled row never keeps
        // the previous row's highlight.
        if (score.n.contains(FULI_TEAM)) {
            convertView.setBackgroundColor(0xff0b111e);
            holder.rank.setTextColor(0xffeb9809);
            holder.team.setTextColor(0xffeb9809);
        } else {
            convertView.setBackgroundColor(0x71010510);
            holder.rank.setTextColor(0xffffffff);
            holder.team.setTextColor(0xffffffff);
        }

        // Positions 0 to 4 are ranks 1 to 5; INVISIBLE rather than GONE keeps the tag's space so
        // the columns stay aligned.
        if (position < 5) {
            holder.tag.setVisibility(View.VISIBLE);
        } else {
            holder.tag.setVisibility(View.INVISIBLE);
        }

        // Evaluated left to right, so position 2 becomes the number 3 and then the string "3".
        holder.rank.setText(position + 1 + "");
        holder.team.setText(score.n);

        return convertView;
    }

    private class ViewHolder {
        public ImageView tag;
        public TextView rank;
        public TextView team;
        public TextView score;
        public TextView win;
        public TextView even;
        public TextView lose;
    }
}
