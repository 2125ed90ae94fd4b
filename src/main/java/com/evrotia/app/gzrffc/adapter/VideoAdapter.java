/*
 * Binds the caller's list of Video, held rather than copied, to item_video rows, with a ViewHolder
 * kept in each row's tag. The picture comes from the video's img URL through the application's
 * shared ImageLoader, and each row's id is the video's Id.
 */
package com.evrotia.app.gzrffc.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.app.gzrffc.GzrffcApplication;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.Video;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 视频列表: picture and title of each video.
 */
public class VideoAdapter extends BaseAdapter {

    private ArrayList<Video> videos;
    private ImageLoader imageLoader;

    public VideoAdapter(ArrayList<Video> videos) {
        this.videos = videos;
        imageLoader = GzrffcApplication.getImageLoader();
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    /**
     * The value reaches an item click as its id argument, so that listener can use it without
     * looking the item up.
     */
    @Override
    public long getItemId(int position) {
        // The id NewsActivity requests the article by
        return videos.get(position).Id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row looks up its views; recycled rows reuse the holder from the tag.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_video, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.video_image);
            holder.desc = (TextView) convertView.findViewById(R.id.video_desc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Video video = videos.get(position);
        // The placeholder goes in first, so a reused row never shows the previous video's picture
        // while the new one loads.
        holder.image.setImageResource(R.drawable.place_holder_video_item);
        imageLoader.displayImage(video.img, holder.image);
        holder.desc.setText(video.Title);
        return convertView;
    }

    private class ViewHolder {
        public ImageView image;
        public TextView desc;
    }
}
