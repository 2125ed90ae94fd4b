/*
 * Reads three extras: players, type (default 2) and position (default 0). It hands the split ids
 * and the type to PlayerPageAdapter.
 */
package com.evrotia.app.gzrffc.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.adapter.PlayerPageAdapter;

/**
 * 球员详情: one page per player, opened at the player the caller chose.
 */
public class PlayerActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        ViewPager pager = (ViewPager) findViewById(R.id.player_pager);
        // "players" holds the ids joined with a trailing '#', e.g. "3#7#12#"; split drops the
        // empty last part.
        String[] ids = getIntent().getStringExtra("players").split("#");
        // getStringExtra returns null when there is no players extra, and the split above would
        // then throw, so callers must always pass it.
        pager.setAdapter(new PlayerPageAdapter(getSupportFragmentManager(), ids,
                getIntent().getIntExtra("type", 2)));
        // position is a page index counted from 0.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }
}
