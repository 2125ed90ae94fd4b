/*
 * Feeds a three-column grid of jigsaw thumbnails from a list of Jigsaw beans. The constructor
 * derives one fixed cell size from the screen width and density. getView applies that size to each
 * newly inflated cell, shows a placeholder, and then hands the bean's small image URL to the
 * ImageLoader.
 */
package com.evrotia.app.gzrffc.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.Jigsaw;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class JigsawImageAdapter extends BaseAdapter {
    private static final int LAYOUT_WIDTH_IN_DP = 100;
    private static final int LAYOUT_HEIGHT_IN_DP = 131;
    private static final int COLUMN = 3;
    private static final int SPACING_IN_DP = 60;

    private ImageLoader imageLoader;
    private ArrayList<Jigsaw> jigsaws;
    private int holderWidth;
    private int holderHeight;

    public JigsawImageAdapter(ArrayList<Jigsaw> jigsaws, float density, int screenWidth, ImageLoader imageLoader) {
        this.jigsaws = jigsaws;
        // The fixed spacing in dp is scaled by density into pixels and subtracted from the screen
        // width, and the rest is split over three columns; 1080 px at density 3 gives (1080 - 180)
        // / 3 = 300.
        holderWidth = (int) ((screenWidth - SPACING_IN_DP * density) / COLUMN);
        // Height keeps the 100:131 ratio with integer math, so 300 wide gives 300 * 131 / 100 =
        // 393 high.
        holderHeight = holderWidth * LAYOUT_HEIGHT_IN_DP / LAYOUT_WIDTH_IN_DP;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return jigsaws.size();
    }

    @Override
    public Object getItem(int position) {
        return jigsaws.get(position);
    }

    @Override
    public long getItemId(int position) {
        return jigsaws.get(position)._id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_jigsaw_image, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.jigsaw_image);
            // The size is set only when a cell is first inflated; recycled cells keep the params
            // they already have.
            holder.image.setLayoutParams(new RelativeLayout.LayoutParams(holderWidth, holderHeight));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Resetting to the placeholder first keeps a recycled cell from showing the previous
        // thumbnail while the new one loads.
        holder.image.setImageResource(R.drawable.place_holder_jigsaw_item);
        imageLoader.displayImage(jigsaws.get(position).SmallImageUrl, holder.image);

        return convertView;
    }

    public class ViewHolder {
        public ImageView image;
    }
}
