package com.evrotia.app.gzrffc.util;

import android.graphics.Bitmap;

/**
 * 图片修剪工具方法
 */
public interface ImageTrim {

    /**
     * 图片修剪
     * @param mBitmap 修剪目标图片
     * @return Bitmap 修剪后的图片
     */
    public Bitmap trim(Bitmap mBitmap);

}
