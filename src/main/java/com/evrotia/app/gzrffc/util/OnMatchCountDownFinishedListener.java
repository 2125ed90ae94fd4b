package com.evrotia.app.gzrffc.util;

/**
 * Callback that MatchTimer invokes once its countdown has finished.
 */
public interface OnMatchCountDownFinishedListener {
    public void onCountDownFinished();
}
