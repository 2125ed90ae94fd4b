/*
 * Lists chat messages, choosing one of two row layouts by whether a message's UserId equals the
 * uid given at construction. Rows from the other party show their name, and tapping their head
 * opens ContactsAddingActivity with their id, head image and name. Rows with the user's own uid
 * show the "me" string instead. Head images come from the application's shared ImageLoader, so
 * GzrffcApplication.onCreate must have run.
 */
package com.evrotia.app.gzrffc.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.app.gzrffc.GzrffcApplication;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.Speech;
import com.evrotia.app.gzrffc.ui.ContactsAddingActivity;
import com.evrotia.app.gzrffc.view.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class ChatAdapter extends BaseAdapter {

	public static final String TAG = ChatAdapter.class.getSimpleName();
	private static final int TYPE_OTHER = 1;
	private static final int TYPE_ME = 0;
	/**
	 * This gives two view types, and getItemViewType must return values from 0 up to count minus
	 * 1, which TYPE_ME 0 and TYPE_OTHER 1 satisfy.
	 */
	private static final int TYPE_MAX_COUNT = TYPE_OTHER + 1;
	private Context context;
	private ArrayList<Speech> speeches;
	private long uid;
	private ImageLoader imageLoader;

	public ChatAdapter(Context context, ArrayList<Speech> speeches, long uid) {
		this.context = context;
		this.speeches = speeches;
		this.uid = uid;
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
		// The list only recycles a view into a row of the same type, so a non-null convertView
		// always has the layout this row needs.
		return speeches.get(position).UserId == uid ? TYPE_ME : TYPE_OTHER;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		final Speech speech = speeches.get(position);
		ViewHolder holder;
		if (convertView == null) {
			switch (type) {
			case TYPE_ME:
				convertView = View.inflate(context, R.layout.item_chat_from_me, null);
				break;
			case TYPE_OTHER:
				convertView = View.inflate(context, R.layout.item_chat_from_other, null);
				break;
			}
			holder = new ViewHolder();
			// Both chat layouts must contain these four ids, because one holder shape serves both.
			holder.nickname = (TextView) convertView.findViewById(R.id.user_nickname);
			holder.time = (TextView) convertView.findViewById(R.id.chat_time);
			holder.content = (TextView) convertView.findViewById(R.id.chat_content);
			holder.head = (RoundedImageView) convertView.findViewById(R.id.user_head);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.time.setText(speech.SubmitTime);
		holder.content.setText(speech.Content);
		if (StringUtils.isBlank(speech.HeadImage)) {
			holder.head.setImageResource(R.drawable.place_holder_user_default_head);
		} else {
			imageLoader.displayImage(speech.HeadImage, holder.head);
		}
		// A recycled view of the other type always passes through this branch again, so the click
		// listener is rebound to the current speech. Own rows never share views with other rows,
		// so they never hold a listener.
		if (speech.UserId != uid) {
			holder.nickname.setText(speech.UserName);
			holder.head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ContactsAddingActivity.class);
					intent.putExtra("fid", speech.UserId);
					intent.putExtra("fimg", speech.HeadImage);
					intent.putExtra("fname", speech.UserName);
					context.startActivity(intent);
				}
			});
		} else {
			holder.nickname.setText(R.string.me);
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView nickname;
		public TextView time;
		public TextView content;
		public RoundedImageView head;
	}

	/**
	 * This walks the whole list and keeps the Id of the last speech not sent by uid, or returns 0
	 * if there is none. For example, speeches (other, 5), (me, 6), (other, 7) give 7.
	 */
	public long getLastFriendId() {
		long sid = 0;
		for (Speech speech : speeches) {
			if (speech.UserId != uid) {
				sid = speech.Id;
			}
		}
		return sid;
	}
}
