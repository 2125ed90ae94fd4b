/*
 * Lists conversations, showing for each the partner's head image, name, new-message count, time
 * and last content. Rows are reused through a ViewHolder kept in the view's tag. Head images come
 * from the shared ImageLoader set up in GzrffcApplication.
 */
package com.evrotia.app.gzrffc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.app.gzrffc.GzrffcApplication;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.Conversation;
import com.evrotia.app.gzrffc.view.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ConversationAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Conversation> conversations;
	
	private ImageLoader imageLoader;

	public ConversationAdapter(Context context, ArrayList<Conversation> conversations) {
		this.context = context;
		this.conversations = conversations;
		imageLoader = GzrffcApplication.getImageLoader();
	}

	@Override
	public int getCount() {
		return conversations.size();
	}

	@Override
	public Object getItem(int position) {
		return conversations.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The conversation's id is used as the item id.
		return conversations.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are only inflated when nothing is recycled; a reused row keeps its holder in the
		// tag, so the views are looked up once.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_conversation, null);
			holder.head = (RoundedImageView) convertView.findViewById(R.id.conversation_head);
			holder.name = (TextView) convertView.findViewById(R.id.conversation_name);
			holder.count = (TextView) convertView.findViewById(R.id.new_message_count);
			holder.time = (TextView) convertView.findViewById(R.id.conversation_time);
			holder.content = (TextView) convertView.findViewById(R.id.conversation_last_content);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		Conversation conversation = conversations.get(position);
		// fimg must be non-null. When it is blank, no load starts: a load pending for the reused
		// row is cancelled and the head shows the default.
		if(conversation.fimg.trim().length() > 0){
			imageLoader.displayImage(conversation.fimg, holder.head);
		}else{
			imageLoader.cancelDisplayTask(holder.head);
			holder.head.setImageResource(R.drawable.place_holder_user_default_head);
		}
		holder.name.setText(conversation.fname);
		// Appending to an empty string makes the count text, so setText treats it as text and not
		// as a resource id; a count of 3 shows "3".
		holder.count.setText(conversation.count + "");
		holder.time.setText(conversation.ftime);
		holder.content.setText(conversation.fcontent);
		return convertView;
	}

	private class ViewHolder{
		public RoundedImageView head;
		public TextView name;
		public TextView count;
		public TextView time;
		public TextView content;
	}
}
