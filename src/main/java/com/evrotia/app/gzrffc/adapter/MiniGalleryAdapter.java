/*
 * Shows the photos passed to addAll as thumbnails, loaded by the caller's ImageLoader from each
 * sdcardPath. It keeps no selection state. Its own list only grows, and each addAll refreshes the
 * view.
 */
package com.evrotia.app.gzrffc.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.UploadPhoto;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 待上传图片: the chosen pictures in a row.
 */
public class MiniGalleryAdapter extends BaseAdapter {

    private ArrayList<UploadPhoto> photos = new ArrayList<UploadPhoto>();
    private ImageLoader imageLoader;

    public MiniGalleryAdapter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addAll(ArrayList<UploadPhoto> files) {
        photos.addAll(files);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView photo;
        if (convertView == null) {
            // No ViewHolder: the image view is looked up on every call, for new and recycled rows
            // alike.
            convertView = View.inflate(parent.getContext(), R.layout.item_selected_photo, null);
        }
        photo = (ImageView) convertView.findViewById(R.id.single_selected_photo);
        // Reset to the placeholder first, so a recycled row does not show its old photo while the
        // new one loads.
        photo.setImageResource(R.drawable.place_holder_photo_picker_item);
        imageLoader.displayImage("file://" + photos.get(position).sdcardPath, photo);
        return convertView;
    }
}
