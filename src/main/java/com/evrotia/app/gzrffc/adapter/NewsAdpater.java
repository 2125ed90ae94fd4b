/*
 * Binds the caller's list of NewsItem to item_news rows. The list is held, not copied, so it must
 * be followed by notifyDataSetChanged after it changes. Rows are inflated once and reused through
 * a ViewHolder in the view's tag. Every bind resets the thumbnail and both video views, so nothing
 * carries over from the row's previous article.
 */
package com.evrotia.app.gzrffc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.app.gzrffc.GzrffcApplication;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.NewsItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 新闻列表: title, date and thumbnail of each article. Video articles also show the video tag.
 */
public class NewsAdpater extends BaseAdapter {

	private Context context;
	private ArrayList<NewsItem> items;
	private ImageLoader imageLoader;

	public NewsAdpater(Context context, ArrayList<NewsItem> items) {
		this.context = context;
		this.items = items;
		imageLoader = GzrffcApplication.getImageLoader();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * Unlike the position ids of the other adapters, this id comes from the item, so an item click
	 * receives new_key as its id argument.
	 */
	@Override
	public long getItemId(int position) {
		// The id NewsActivity requests the article by
		return items.get(position)._id.new_key;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_news, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.news_item_title);
			holder.videoTag = (ImageView) convertView.findViewById(R.id.news_item_video_tag);
			holder.divider = (ImageView) convertView.findViewById(R.id.news_item_video_time_divider);
			holder.date = (TextView) convertView.findViewById(R.id.news_item_date);
			holder.thumb = (ImageView) convertView.findViewById(R.id.news_item_thumb_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NewsItem item = items.get(position);
		holder.title.setText(item.title);
		holder.date.setText(item.updateTime);
		// GONE rather than INVISIBLE, so non-video rows leave no space for the tag and divider.
		// Both are set on every bind because a recycled row may have shown a video.
		int videoVisibility = item.isVideo ? View.VISIBLE : View.GONE;
		holder.videoTag.setVisibility(videoVisibility);
		holder.divider.setVisibility(videoVisibility);
		holder.thumb.setImageResource(R.drawable.place_holder_news_item);
		// NewsImg is relative and is joined to DOMAIN_NAME, e.g. a NewsImg of /img/1.jpg becomes
		// DOMAIN_NAME + "/img/1.jpg".
		imageLoader.displayImage(NewsItem.DOMAIN_NAME + item.NewsImg, holder.thumb);
		return convertView;
	}

	private class ViewHolder {
		public TextView title;
		public ImageView videoTag;
		public ImageView divider;
		public TextView date;
		public ImageView thumb;
	}
}
