/*
 * Chains animations: when the animation it listens to ends, it starts anim on view, provided both
 * have been set through a constructor or setter. Otherwise the end event is ignored.
 */
package com.evrotia.app.gzrffc.util;

import android.view.View;
import android.view.animation.Animation;

public class TabAnimationListener implements Animation.AnimationListener {

    private View view;
    private Animation anim;

    public TabAnimationListener(View view) {
        this.view = view;
    }
    /**
     * Leaves view null, so setView must be called before the observed animation ends or nothing
     * follows.
     */
    public TabAnimationListener(Animation anim) {
        this.anim = anim;
    }
    public TabAnimationListener(View view , Animation anim) {
        this.view = view;
        this.anim = anim;
    }

    @Override
    public void onAnimationEnd(Animation arg0) {
        if (view != null && anim != null) {
            view.startAnimation(anim);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public Animation getAnim() {
        return anim;
    }

    public void setAnim(Animation anim) {
        this.anim = anim;
    }

}
