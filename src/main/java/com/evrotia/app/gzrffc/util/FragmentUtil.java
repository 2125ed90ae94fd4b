/*
 * Maps fragment keys, which are R.id values of the navigation views, to the fragments behind them.
 * initFragmentByKey builds a fresh fragment for a key. showFragmentBykey switches the visible
 * fragment through a CacheFragmentTransaction and keeps GzrffcApplication.curFragmentKey in step,
 * so later switches can compare against the current key.
 */
package com.evrotia.app.gzrffc.util;

import android.support.v4.app.Fragment;

import com.evrotia.app.gzrffc.GzrffcApplication;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.ui.BaseFragment;
import com.evrotia.app.gzrffc.ui.FieldFragment;
import com.evrotia.app.gzrffc.ui.InteractionFragment;
import com.evrotia.app.gzrffc.ui.JigsawFragment;
import com.evrotia.app.gzrffc.ui.MagazineFragment;
import com.evrotia.app.gzrffc.ui.MainFragment;
import com.evrotia.app.gzrffc.ui.NewsFragment;
import com.evrotia.app.gzrffc.ui.PhotoWallFragment;
import com.evrotia.app.gzrffc.ui.ScheduleFragment;
import com.evrotia.app.gzrffc.ui.ScoreFragment;
import com.evrotia.app.gzrffc.ui.ShooterFragment;
import com.evrotia.app.gzrffc.ui.SquadFragment;
import com.evrotia.app.gzrffc.ui.TeamFragment;
import com.evrotia.app.gzrffc.ui.VideoFragment;
import com.evrotia.app.gzrffc.ui.WallpaperFragment;

/**
 * Fragment工具类
 */
public class FragmentUtil {

    /**
     * Does nothing when fromKey equals toKey, so re-selecting the current entry neither calls show
     * again nor touches the global key.
     */
    public static void showFragmentBykey(CacheFragmentTransaction transaction, int fromKey,
            int toKey) {
        if (fromKey != toKey) {
            transaction.show(toKey);
            // Recorded after show so that callers such as FragmentChangeListener pass the new key
            // as fromKey on the next click.
            GzrffcApplication.curFragmentKey = toKey;
        }
    }

    /**
     * Creates a new instance on every call, so a caller that wants to reuse a fragment must keep
     * the returned one; each of the fourteen known keys maps to one BaseFragment subclass.
     */
    public static Fragment initFragmentByKey(int key) {
        BaseFragment fragment;
        switch (key) {
            case R.id.main_tab:
                fragment = new MainFragment();
                break;
            case R.id.jigsaw_fragment:
                fragment = new JigsawFragment();
                break;
            case R.id.photowall_fragment:
                fragment = new PhotoWallFragment();
                break;
            case R.id.interaction_fragment:
                fragment = new InteractionFragment();
                break;
            case R.id.team_fragment:
                fragment = new TeamFragment();
                break;
            case R.id.squad_fragment:
                fragment = new SquadFragment();
                break;
            case R.id.field_fragment:
                fragment = new FieldFragment();
                break;
            case R.id.magazine_fragment:
                fragment = new MagazineFragment();
                break;
            case R.id.schedule_fragment:
                fragment = new ScheduleFragment();
                break;
            case R.id.wallpaper_fragment:
                fragment = new WallpaperFragment();
                break;
            case R.id.news_fragment:
                fragment = new NewsFragment();
                break;
            case R.id.video_fragment:
                fragment = new VideoFragment();
                break;
            case R.id.scoreboard_fragment:
                fragment = new ScoreFragment();
                break;
            case R.id.shooterboard_fragment:
                fragment = new ShooterFragment();
                break;

            // Any other id, including the activity entries handled in FragmentChangeListener,
            // yields null, which callers must check.
            default:
                fragment = null;
                break;
        }
        return fragment;
    }
}
