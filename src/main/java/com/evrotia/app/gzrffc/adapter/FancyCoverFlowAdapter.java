/*
 * Base for cover flow adapters: getCount, getItem and getItemId stay abstract from BaseAdapter for
 * subclasses to supply.
 */
package com.evrotia.app.gzrffc.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter of a FancyCoverFlow: subclasses build each cover in getCoverFlowItem, the cover flow
 * itself scales, turns and fades it by its distance from the centre.
 */
public abstract class FancyCoverFlowAdapter extends BaseAdapter {

    /**
     * Final, so a subclass cannot get around getCoverFlowItem; convertView arrives there unchanged
     * as reusableView.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        return getCoverFlowItem(position, convertView, parent);
    }

    /**
     * The cover at this position; reusableView is a cover built before, or null.
     */
    public abstract View getCoverFlowItem(int position, View reusableView, ViewGroup parent);
}
