/*
 * Shows friends with section headers. An entry with a tag and a user name gets a contact row with
 * the name and a head image loaded by Picasso. An entry with a tag but no name gets a header row
 * showing the tag. A fresh view is inflated on every call, so no row inherits content from a
 * recycled one.
 */
package com.evrotia.app.gzrffc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.Friend;
import com.evrotia.app.gzrffc.view.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FriendsBrowseAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Friend> friends;

	public FriendsBrowseAdapter(Context context, ArrayList<Friend> friends) {
		this.context = context;
		this.friends = friends;
	}

	@Override
	public int getCount() {
		return friends.size();
	}

	@Override
	public Object getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The friend's UserId is used as the item id.
		return ((Friend) getItem(position)).UserId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Friend user = (Friend) getItem(position);
		// Only entries with a non-empty tag get a new view; for others, the convertView passed in
		// is returned unchanged.
		if (!TextUtils.isEmpty(user.tag)) {
			// 判断条目类型
			if (!TextUtils.isEmpty(user.UserName)) {
				convertView = View.inflate(context, R.layout.item_contacts_browse, null);
				TextView name = (TextView) convertView.findViewById(R.id.user_name);
				RoundedImageView userIcon = (RoundedImageView) convertView.findViewById(R.id.user_head);
				// With an empty HeadImage no load starts, and the freshly inflated layout's own
				// image stays. Otherwise the default head is shown while loading and again if the
				// load fails.
				if(!TextUtils.isEmpty(user.HeadImage)){
					Picasso.with(context)
							.load(user.HeadImage).error(R.drawable.place_holder_user_default_head).placeholder(R.drawable.place_holder_user_default_head)
							.into(userIcon);
				}
				name.setText(user.UserName);
			} else {
				convertView = View.inflate(context, R.layout.contacts_item_tag, null);
				TextView tag = (TextView) convertView.findViewById(R.id.user_name);
				tag.setText(user.tag);
			}
		}
		return convertView;
	}
}
