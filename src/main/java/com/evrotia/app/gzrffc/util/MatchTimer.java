/*
 * Counts down the remaining time, splitting it into days, hours, minutes and seconds and writing
 * each, zero-padded to two digits, into its own TextView on every tick. At the end all four show
 * "0" and the supplied listener is notified, so a non-null listener is required.
 */
package com.evrotia.app.gzrffc.util;

import android.os.CountDownTimer;
import android.widget.TextView;

public class MatchTimer extends CountDownTimer {

    private TextView day;
    private TextView hour;
    private TextView minute;
    private TextView second;
    private OnMatchCountDownFinishedListener listener;

    private long remainingDays;
    private long remainingHours;
    private long remainingMins;
    private long remainingSecs;

    public MatchTimer(long millisInFuture, long countDownInterval, TextView day, TextView hour,
            TextView minute, TextView second, OnMatchCountDownFinishedListener listener) {
        super(millisInFuture, countDownInterval);
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.listener = listener;
    }

    @Override
    public void onFinish() {
        day.setText("0");
        hour.setText("0");
        minute.setText("0");
        second.setText("0");
        listener.onCountDownFinished();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Sub-second remainders are truncated: 93,784,500 ms is 93,784 s, giving 1 day (86,400 s),
        // 2 hours (7,200 s), 3 minutes and 4 seconds, shown as 01, 02, 03 and 04.
        long seconds = millisUntilFinished / 1000;
        remainingDays = (seconds / (24 * 60 * 60));
        remainingHours = ((seconds - (remainingDays * 24 * 60 * 60)) / (60 * 60));
        remainingMins = ((seconds - (remainingDays * 24 * 60 * 60) - (remainingHours * 60 * 60)) / 60);
        remainingSecs = (seconds
                - (remainingDays * 24 * 60 * 60) - (remainingHours * 60 * 60) - (remainingMins * 60));

        // Padding only adds a leading zero below 10, so 100 or more days show three digits.
        day.setText(remainingDays < 10 ? "0" + remainingDays : "" + remainingDays);
        hour.setText(remainingHours < 10 ? "0" + remainingHours : "" + remainingHours);
        minute.setText(remainingMins < 10 ? "0" + remainingMins : "" + remainingMins);
        second.setText(remainingSecs < 10 ? "0" + remainingSecs : "" + remainingSecs);
    }

}
