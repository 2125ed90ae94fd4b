/*
 * Binds conversation entries to list rows with an avatar, user name, unread badge, time and last
 * content. The constructor fetches the image loader from the application. getView reuses rows
 * through a holder stored as the view tag. It chooses between a remote avatar and a default one,
 * and hides the badge when nothing is unread.
 */
package com.evrotia.app.gzrffc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.app.gzrffc.GzrffcApplication;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.Message;
import com.evrotia.app.gzrffc.view.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class MessageAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Message> messages;
    private ImageLoader imageLoader;

    public MessageAdapter(Context context, ArrayList<Message> messages) {
        this.context = context;
        this.messages = messages;

        // The loader is taken from the application here instead of being passed in as the other
        // adapters do.
        imageLoader = GzrffcApplication.getImageLoader();
    }

    @Override
    public int getCount() {
        return this.messages.size();
    }

    @Override
    public Object getItem(int position) {
        return this.messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the message's own Id field, not its position.
        return this.messages.get(position).Id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = View.inflate(this.context, R.layout.item_conversation, null);

            holder.head = (RoundedImageView) convertView.findViewById(R.id.conversation_head);
            holder.name = (TextView) convertView.findViewById(R.id.conversation_name);
            holder.count = (TextView) convertView.findViewById(R.id.new_message_count);
            holder.time = (TextView) convertView.findViewById(R.id.conversation_time);
            holder.content = (TextView) convertView.findViewById(R.id.conversation_last_content);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Message message = messages.get(position);

        // isNotBlank treats null, empty and whitespace-only URLs alike and sends them all to the
        // default avatar.
        if (StringUtils.isNotBlank(message.HeadImage)) {
            this.imageLoader.displayImage(message.HeadImage, holder.head);
        } else {
            // Cancelling any load still pending for this recycled view stops an earlier row's
            // avatar from arriving later and replacing the default.
            this.imageLoader.cancelDisplayTask(holder.head);
            holder.head.setImageResource(R.drawable.place_holder_user_default_head);
        }

        holder.name.setText(message.UserName);
        // A count of zero or below removes the badge from the layout with GONE. A positive count
        // is shown as text, appended to an empty string so setText does not take an int as a
        // resource id.
        if (message.Count > 0) {
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setText(message.Count + "");
        } else {
            holder.count.setVisibility(View.GONE);
        }
        holder.time.setText(message.SubmitTime);
        holder.content.setText(message.Content);

        return convertView;
    }

    private class ViewHolder {
        public RoundedImageView head;
        public TextView name;
        public TextView count;
        public TextView time;
        public TextView content;
    }
}
