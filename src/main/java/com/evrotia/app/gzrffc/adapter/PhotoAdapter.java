/*
 * Pages through a list of photo URLs in a ViewPager, inflating a new layout with a zoomable image
 * and a spinner for each page. The load listener shows the spinner while loading, hides it when
 * done, and shows a toast on failure. Each page also toggles one overlay view passed to the
 * constructor: a tap fades it out when it is visible and fades it in otherwise. Every page
 * therefore controls the same overlay.
 */
package com.evrotia.app.gzrffc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.view.ScaleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

public class PhotoAdapter extends PagerAdapter {
    private Context context;
    /**
     * The overlay toggled by taps on any page; all pages hold this one reference.
     */
    private View mView;
    private ImageLoader imageLoader;

    private ArrayList<String> photoUrls;

    public PhotoAdapter(Context context, ArrayList<String> photoUrls, View mView, ImageLoader imageLoader) {
        this.context = context;
        this.photoUrls = photoUrls;
        this.mView = mView;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return this.photoUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their own layout, which instantiateItem returns, so identity
        // comparison matches them.
        return view == ((RelativeLayout) object);
    }

    /**
     * Drops the page layout from the pager when the pager destroys that page; the layout is not
     * kept for reuse.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RelativeLayout view = (RelativeLayout) View.inflate(this.context, R.layout.item_gallery, null);
        ScaleImageView photo = (ScaleImageView) view.findViewById(R.id.gallery_single_photo);
        final ProgressBar progress = (ProgressBar) view.findViewById(R.id.loading_photo);

        // Each URL in the list is used as it is, with no prefix added.
        this.imageLoader.displayImage(photoUrls.get(position), photo, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);

                // The toast text comes from the failure type; a type not listed keeps the initial
                // value.
                String message = "";
                switch (failReason.getType()) {
                    case IO_ERROR:
                        message = "";
                        break;
                    case DECODING_ERROR:
                        message = "";
                        break;
                    case NETWORK_DENIED:
                        message = "";
                        break;
                    case OUT_OF_MEMORY:
                        message = "";
                        break;
                    case UNKNOWN:
                        message = "";
                        break;
                    default:
                        break;
                }

                // The spinner is hidden here and on completion and shown on start, so it appears
                // only while a load is running.
                progress.setVisibility(View.GONE);

                Toast.makeText(PhotoAdapter.this.context, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);

                progress.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);

                progress.setVisibility(View.VISIBLE);
            }

        });

        ((ViewPager) container).addView(view, 0);
        // Set on each instantiation, this paints the pager background black behind the photos.
        container.setBackgroundColor(Color.BLACK);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When hiding, the fade-out starts before the overlay is set GONE, so the hide is
                // animated. When showing, the view is made VISIBLE first so the fade-in has
                // something to draw.
                if (mView.getVisibility() == View.VISIBLE) {
                    mView.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
                    mView.setVisibility(View.GONE);
                } else {
                    mView.setVisibility(View.VISIBLE);
                    mView.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
                }
            }
        });

        return view;
    }
}
