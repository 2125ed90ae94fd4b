/*
 * Gives a ViewPager one PlayerFragment per string id, all built with the same type value; the page
 * count is the number of ids.
 */
package com.evrotia.app.gzrffc.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evrotia.app.gzrffc.ui.PlayerFragment;

public class PlayerPageAdapter extends FragmentPagerAdapter {
    private String[] ids;
    private int type;

    public PlayerPageAdapter(FragmentManager fm, String[] ids, int type) {
        super(fm);
        this.ids = ids;
        this.type = type;
    }

    @Override
    public Fragment getItem(int position) {
        // Each id string is parsed with Long.valueOf, so a non-numeric entry throws
        // NumberFormatException when its page is created.
        return PlayerFragment.newInstance(Long.valueOf(this.ids[position]), this.type);
    }

    @Override
    public int getCount() {
        return this.ids.length;
    }
}
