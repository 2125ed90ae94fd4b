/*
 * Gives a ViewPager one newly inflated ImageView per page, filled from the banner's img URL by the
 * application's shared ImageLoader. The adapter keeps the caller's list, not a copy. So the page
 * count follows whether that list is empty, and instantiateItem and destroyItem add and remove the
 * page views in the container.
 */
package com.evrotia.app.gzrffc.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrotia.app.gzrffc.GzrffcApplication;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.Banner;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 聊天大厅轮播图. The pages run on without end: each position is mapped back into the banner list
 * modulo its size, as ChatMActivity does for the indicator and the description.
 */
public class ChatBannerAdapter extends PagerAdapter {

	private Context context;
	private ArrayList<Banner> banners;
	private ImageLoader imageLoader;

	public ChatBannerAdapter(Context context, ArrayList<Banner> banners) {
		this.context = context;
		this.banners = banners;
		imageLoader = GzrffcApplication.getImageLoader();
	}

	@Override
	public int getCount() {
		// Zero for an empty list, so instantiateItem never runs and the modulo there never divides
		// by zero.
		return banners.size() != 0 ? Integer.MAX_VALUE : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page key, so identity is the whole
		// test.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = (ImageView) View.inflate(context, R.layout.item_chat_banner, null);
		// The placeholder shows until the loader fills the view, e.g. with 3 banners page 7 shows
		// banner 7 % 3 = 1.
		image.setImageResource(R.drawable.place_holder_chat_banner);
		imageLoader.displayImage(banners.get(position % banners.size()).img, image);
		container.addView(image);
		return image;
	}
}
