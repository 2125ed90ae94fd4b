/*
 * Lists speeches in the main chat, with a separate layout for anonymous posts whose UserId is 0.
 * Both layouts bind the same four views through one holder. A non-blank head image is loaded by
 * the shared ImageLoader, and a blank one shows the default head. An empty user name is replaced
 * by the anonymous-users label.
 */
package com.evrotia.app.gzrffc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.app.gzrffc.GzrffcApplication;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.Speech;
import com.evrotia.app.gzrffc.view.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ChatMainItemAdapter extends BaseAdapter {

	private static final int TYPE_USER = 0;
	private static final int TYPE_ANONYM = 1;
	private static final int TYPE_COUNT = TYPE_ANONYM + 1;
	private static final long ANONYM_ID = 0;
	private Context context;
	private ArrayList<Speech> speeches;
	private ImageLoader imageLoader;

	public ChatMainItemAdapter(Context context, ArrayList<Speech> speeches) {
		this.context = context;
		this.speeches = speeches;
		imageLoader = GzrffcApplication.getImageLoader();
	}

	@Override
	public int getCount() {
		return speeches.size();
	}

	@Override
	public Object getItem(int position) {
		return speeches.get(position);
	}

	@Override
	public long getItemId(int position) {
		return speeches.get(position).Id;
	}

	@Override
	public int getItemViewType(int position) {
		// Anonymity is decided only by UserId, separately from the name check in getView.
		return speeches.get(position).UserId == ANONYM_ID ? TYPE_ANONYM : TYPE_USER;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			switch (type) {
			case TYPE_USER:
				convertView = View.inflate(context, R.layout.item_chat_main_user, null);
				break;
			case TYPE_ANONYM:
				convertView = View.inflate(context, R.layout.item_chat_main_anonym, null);
				break;
			}
			// Both layouts must contain these ids, because the same lookups run for either type.
			holder.head = (RoundedImageView) convertView.findViewById(R.id.user_head);
			holder.nickname = (TextView) convertView.findViewById(R.id.user_nickname);
			holder.time = (TextView) convertView.findViewById(R.id.chat_speech_time);
			holder.content = (TextView) convertView.findViewById(R.id.chat_speech_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Speech speech = speeches.get(position);
		// HeadImage and UserName must be non-null here, since trim and length are called on them
		// directly.
		if (speech.HeadImage.trim().length() > 0) {
			imageLoader.displayImage(speech.HeadImage, holder.head);
		} else {
			holder.head.setImageResource(R.drawable.place_holder_user_default_head);
		}
		// The name is not trimmed, so a name of only spaces is shown as is; only an empty name
		// gets the label.
		if (speech.UserName.length() > 0) {
			holder.nickname.setText(speech.UserName);
		} else {
			holder.nickname.setText(R.string.anonymous_users);
		}
		holder.time.setText(speech.SubmitTime);
		holder.content.setText(speech.Content);
		return convertView;
	}

	private class ViewHolder {
		public RoundedImageView head;
		public TextView nickname;
		public TextView time;
		public TextView content;
	}
}
