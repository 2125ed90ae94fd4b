/*
 * Shows a two-column grid of wallpaper thumbnails, each with its download count. The constructor
 * computes the cell size once from the panel width and screen density, and that size is applied to
 * every newly inflated cell. Each bind shows a placeholder first and then hands the small image
 * URL to the shared ImageLoader.
 */
package com.evrotia.app.gzrffc.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.Wallpaper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class WallpaperAdapter extends BaseAdapter {

    /**
     * The *_IN_DP values are multiplied by density to get pixels; width and height keep the
     * 150:167 ratio.
     */
    private static final int COLUMN = 2;
    private static final int TAG_SPACING_IN_DP = 3;
    private static final int SPACING_IN_DP = 53;
    private static final int LAYOUT_WIDTH_IN_DP = 150;
    private static final int LAYOUT_HEIGHT_IN_DP = 167;

    private ArrayList<Wallpaper> wallpapers;

    private float density;
    private int holderWidth;
    private int holderHeight;
    private ImageLoader imageLoader;

    public WallpaperAdapter(ArrayList<Wallpaper> wallpapers, float density, int panelWidth,
            ImageLoader imageLoader) {
        this.wallpapers = wallpapers;
        this.density = density;
        // With panelWidth 720 and density 2, 720 - 106 = 614 and the cell width is 307; the height
        // is 307 * 167 / 150 = 341, multiplying before the integer division.
        this.holderWidth = (int) ((panelWidth - SPACING_IN_DP * density) / COLUMN);
        this.holderHeight = holderWidth * LAYOUT_HEIGHT_IN_DP / LAYOUT_WIDTH_IN_DP;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return wallpapers.size();
    }

    @Override
    public Object getItem(int position) {
        return wallpapers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_wallpaper, null);

            holder = new ViewHolder();
            holder.wallpaper = (ImageView) convertView.findViewById(R.id.wallpaper);
            holder.amount = (TextView) convertView.findViewById(R.id.wallpaper_download_amount);

            // The image is inset by 3 dp on each dimension; at density 2 that gives 301x335 inside
            // a 307x341 cell.
            holder.wallpaper.setLayoutParams(new RelativeLayout.LayoutParams(holderWidth
                    - (int) (TAG_SPACING_IN_DP * density), holderHeight
                    - (int) (TAG_SPACING_IN_DP * density)));
            // The cell gets AbsListView.LayoutParams, the type an AbsListView uses for its
            // children.
            convertView.setLayoutParams(new AbsListView.LayoutParams(holderWidth, holderHeight));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Resetting to the placeholder first stops a recycled cell from showing the previous
        // wallpaper while the new one loads.
        holder.wallpaper.setImageResource(R.drawable.place_holder_wallpaper);
        imageLoader.displayImage(wallpapers.get(position).SmallImageUrl, holder.wallpaper);
        holder.amount.setText(wallpapers.get(position).DownCount + "");

        return convertView;
    }

    private class ViewHolder {
        public ImageView wallpaper;
        public TextView amount;
    }
}
