/*
 * Binds each Comment in the caller's list to one item_gallery_comment row and reuses rows through
 * a ViewHolder kept in the view's tag. The list is held, not copied, so its owner must call
 * notifyDataSetChanged after changing it.
 */
package com.evrotia.app.gzrffc.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.Comment;

import java.util.ArrayList;

/**
 * 照片评论: writer, time and text of each comment.
 */
public class CommentAdapter extends BaseAdapter {

	private ArrayList<Comment> comments;

	public CommentAdapter(ArrayList<Comment> comments) {
		this.comments = comments;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id moves with its row when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row looks up its three TextViews; a recycled row gets them back from its tag,
		// so every row must carry a ViewHolder.
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.item_gallery_comment, null);
			holder = new ViewHolder();
			holder.content = (TextView) convertView.findViewById(R.id.comment_content);
			holder.name = (TextView) convertView.findViewById(R.id.comment_name);
			holder.date = (TextView) convertView.findViewById(R.id.comment_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Comment comment = comments.get(position);
		holder.content.setText(comment.cxt);
		holder.name.setText(comment.user);
		holder.date.setText(comment.time);
		return convertView;
	}

	private class ViewHolder {
		public TextView content;
		public TextView name;
		public TextView date;
	}
}
