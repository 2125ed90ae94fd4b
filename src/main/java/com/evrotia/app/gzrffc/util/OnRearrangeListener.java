package com.evrotia.app.gzrffc.util;

/**
 * Implemented by code that must react when two positions swap.
 */
public interface OnRearrangeListener {
    
    /**
     * 互换位置后会触发
     * @param origin  原位置
     * @param replace  被替换位置
     */
    public void onRearrange(int origin, int replace);

}
