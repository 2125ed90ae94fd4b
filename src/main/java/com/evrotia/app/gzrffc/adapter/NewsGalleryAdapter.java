/*
 * Pages through a news item's images in a ViewPager, and each page is a freshly inflated layout
 * with a zoomable image and a progress spinner. instantiateItem builds the image URL from the base
 * URL and the image's file name. It then starts the load with a listener that drives the spinner
 * and reports failures by toast, adds the page to the container, and returns the layout itself as
 * the page key. destroyItem removes that same layout, and isViewFromObject matches pages by
 * identity.
 */
package com.evrotia.app.gzrffc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.News;
import com.evrotia.app.gzrffc.view.ScaleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

public class NewsGalleryAdapter extends PagerAdapter {
    private Context context;
    private ImageLoader imageLoader;
    private ArrayList<News.Img> images;

    /**
     * The prefix joined in front of each image's file name.
     */
    private String baseurl;

    public NewsGalleryAdapter(Context context, String baseurl, ArrayList<News.Img> images, ImageLoader imageLoader) {
        this.context = context;
        this.baseurl = baseurl;
        this.images = images;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return this.images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated layout as the key object, so a plain identity check
        // is enough.
        return view == ((RelativeLayout) object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Pages are not recycled; a new layout is inflated on each instantiation.
        RelativeLayout view = (RelativeLayout) View.inflate(this.context, R.layout.item_gallery, null);
        ScaleImageView photo = (ScaleImageView) view.findViewById(R.id.gallery_single_photo);
        final ProgressBar progress = (ProgressBar) view.findViewById(R.id.loading_photo);

        // Plain concatenation inserts no separator, so any slash between the base and the file
        // name must already be in one of the two strings.
        this.imageLoader.displayImage(this.baseurl + this.images.get(position).file, photo,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);

                        // The toast text is chosen by failure type; a type not matched keeps the
                        // initial value.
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

                        // The spinner is hidden on both failure and completion and shown when
                        // loading starts, so it is visible only while a load runs.
                        progress.setVisibility(View.GONE);

                        Toast.makeText(NewsGalleryAdapter.this.context, message, Toast.LENGTH_SHORT).show();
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
        // The background is set on every instantiation and leaves the whole pager black behind the
        // photos.
        container.setBackgroundColor(Color.BLACK);

        return view;
    }
}
