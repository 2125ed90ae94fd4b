/*
 * Lets Picasso deliver a bitmap that passes through an ImageTrim before it reaches the ImageView.
 * Placeholder and error drawables are set directly.
 */
package com.evrotia.app.gzrffc.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Picasso加载目标：图片经trim修剪后显示在imageView中
 */
public class ImageTarget implements Target {

    private ImageView imageView;
    private ImageTrim trim;

    public ImageTarget(ImageView imageView, ImageTrim trim) {
        this.imageView = imageView;
        this.trim = trim;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // Whatever bitmap trim.trim returns is what gets displayed, not the one Picasso loaded.
        imageView.setImageBitmap(trim.trim(bitmap));
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        // 与Picasso加载到ImageView时一样：没有错误图时保留占位图
        if (errorDrawable != null) {
            imageView.setImageDrawable(errorDrawable);
        }
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        imageView.setImageDrawable(placeHolderDrawable);
    }
}
