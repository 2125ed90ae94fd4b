/*
 * Binds ranking entries to list rows that show a rank, a nickname and a time built from the
 * entry's score. getView reuses rows through a holder stored as the view tag. It formats the score
 * with longToFenMiao, which splits a count into two zero-padded parts by dividing by 60.
 */
package com.evrotia.app.gzrffc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.JigsawRank;

import java.util.ArrayList;

public class JigsawRankAdapter extends BaseAdapter {
    private ArrayList<JigsawRank.Item> items;
    private Context context;

    public JigsawRankAdapter(Context context, ArrayList<JigsawRank.Item> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // position = Id
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_jigsaw_ranking, null);
            holder = new ViewHolder();
            holder.position = (TextView) convertView.findViewById(R.id.ranking_position);
            holder.nickname = (TextView) convertView.findViewById(R.id.ranking_nickname);
            holder.time = (TextView) convertView.findViewById(R.id.ranking_time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        JigsawRank.Item item = items.get(position);

        // Appending an empty string turns the rank into text; an int passed straight to setText
        // would be read as a string resource id.
        holder.position.setText(item.rank + "");
        holder.nickname.setText(item.name);
        // The score is converted to a long before it is formatted.
        holder.time.setText(longToFenMiao(Long.valueOf(item.score).longValue()));

        return convertView;
    }

    private class ViewHolder {
        public TextView position;
        public TextView nickname;
        public TextView time;
    }

    /**
     * Treats the value as seconds: the quotient by 60 is the minute part and the remainder the
     * second part, each padded with a leading zero when below 10. 125 gives "02" and "05", and 754
     * gives "12" and "34". Minute parts above 99 are printed in full.
     */
    private String longToFenMiao(long time) {
        int rawminute = (int) (time / 60);
        int rawsecond = (int) (time % 60);
        String minute, second;

        if (rawminute >= 10) {
            minute = rawminute + "";
        } else {
            minute = "0" + rawminute;
        }

        if (rawsecond >= 10) {
            second = rawsecond + "";
        } else {
            second = "0" + rawsecond;
        }

        // Each two-digit part is followed by its own fixed two-character suffix.
        return minute + "\ufffd\ufffd" + second + "\ufffd\ufffd";
    }
}
