/*
 * Supplies magazine covers and titles to a FancyCoverFlow as an endless ring. A non-empty list
 * reports Integer.MAX_VALUE items, and every position-based method wraps the position onto the
 * real list with modulo, so the same magazines repeat as the user scrolls. Each item view shows a
 * placeholder and then the cover loaded by the ImageLoader.
 */
package com.evrotia.app.gzrffc.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.Magazine;
import com.evrotia.app.gzrffc.util.LayoutUtils;
import com.evrotia.app.gzrffc.view.FancyCoverFlow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MagazineAdapter extends FancyCoverFlowAdapter {
    private FancyCoverFlow.LayoutParams lp;
    private Activity activity;
    private ImageLoader imageLoader;
    private ArrayList<Magazine> magazines;

    public MagazineAdapter(Activity activity, ArrayList<Magazine> magazines, ImageLoader imageLoader) {
        this.activity = activity;
        this.magazines = magazines;
        // One LayoutParams object, as wide as the screen and matching the parent's height, is
        // built once and given to every inflated item view.
        lp = new FancyCoverFlow.LayoutParams(LayoutUtils.screenWidth(activity), ViewGroup.LayoutParams.MATCH_PARENT);

        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        // An empty list reports 0, so no position is requested and the modulo below never divides
        // by zero.
        return (magazines.size() != 0) ? Integer.MAX_VALUE : 0;
    }

    @Override
    public Object getItem(int mPosition) {
        // Wraps the position onto the list; with 3 magazines, position 7 maps to index 1.
        return magazines.get(mPosition % magazines.size());
    }

    @Override
    public long getItemId(int mPosition) {
        return magazines.get(mPosition % magazines.size())._id;
    }

    @Override
    public View getCoverFlowItem(int mPosition, View reusableView, ViewGroup mViewGroup) {
        ViewHolder holder;
        if (reusableView == null) {
            reusableView = View.inflate(activity, R.layout.item_magazine, null);
            holder = new ViewHolder();

            holder.cover = (ImageView) reusableView.findViewById(R.id.magazine_cover);
            holder.title = (TextView) reusableView.findViewById(R.id.magazine_item_title);

            reusableView.setLayoutParams(lp);

            reusableView.setTag(holder);
        } else {
            holder = (ViewHolder) reusableView.getTag();
        }

        Magazine magazine = magazines.get(mPosition % magazines.size());

        // The placeholder goes in first so a recycled item does not keep showing the previous
        // cover while loading.
        holder.cover.setImageResource(R.drawable.place_holder);
        imageLoader.displayImage(magazine.ImageUrl, holder.cover);

        holder.title.setText(magazine.Title);

        return reusableView;
    }

    private class ViewHolder {
        public ImageView cover;
        public TextView title;
    }
}
