/*
 * Keeps its own list of UploadPhoto, which grows through addAll, and draws each photo as a grid
 * cell loaded from sdcardPath by the given ImageLoader. Selection lives in each photo's isSeleted
 * flag. changeSelection toggles it and getView redraws it, so a recycled cell always shows its
 * current photo's state, and getSelected and isAnySelected read the same flags back.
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
 * 图片选择: the phone's pictures in a grid, each with a checkbox showing whether it is selected.
 */
public class GalleryAdapter extends BaseAdapter {

	/**
	 * Starts empty and only grows; addAll appends, so passing the same files twice lists them
	 * twice.
	 */
	private ArrayList<UploadPhoto> photos = new ArrayList<UploadPhoto>();
	private ImageLoader imageLoader;

	public GalleryAdapter(ImageLoader imageLoader) {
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

	/**
	 * A new list in grid order that holds the same photo objects, so changing a returned photo
	 * changes the grid's.
	 */
	public ArrayList<UploadPhoto> getSelected() {
		ArrayList<UploadPhoto> selected = new ArrayList<UploadPhoto>();
		for (UploadPhoto photo : photos) {
			if (photo.isSeleted) {
				selected.add(photo);
			}
		}
		return selected;
	}

	public boolean isAnySelected() {
		// Builds the whole selected list only to test its size, so it costs time linear in the
		// photo count.
		return getSelected().size() > 0;
	}

	/**
	 * Flips the selection of the photo at position and shows it on that row's checkbox.
	 */
	public void changeSelection(View v, int position) {
		UploadPhoto photo = photos.get(position);
		photo.isSeleted = !photo.isSeleted;
		// v must be the cell getView built for this position, because its tag holds the
		// ViewHolder. Only that checkbox is redrawn, and no notifyDataSetChanged is sent.
		showSelection(((ViewHolder) v.getTag()).checkbox, photo.isSeleted);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.item_photo_picker, null);
			holder = new ViewHolder();
			holder.photo = (ImageView) convertView.findViewById(R.id.upload_photo_item);
			holder.checkbox = (ImageView) convertView.findViewById(R.id.upload_photo_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UploadPhoto photo = photos.get(position);
		holder.photo.setImageResource(R.drawable.place_holder_photo_picker_item);
		imageLoader.displayImage("file://" + photo.sdcardPath, holder.photo);
		showSelection(holder.checkbox, photo.isSeleted);
		return convertView;
	}

	private void showSelection(ImageView checkbox, boolean selected) {
		checkbox.setImageResource(selected ? R.drawable.photo_checkbox_selected
				: R.drawable.photo_checkbox_unselected);
	}

	private class ViewHolder {
		public ImageView photo;
		public ImageView checkbox;
	}
}
