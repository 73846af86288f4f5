/*
 * A Runnable that drives a resend button on its own Handler. remainingMillis is the only counter:
 * run lowers it by 1000 per tick, and both the final tick and reset put it back to TOTAL_MILLIS,
 * so one instance can start again after it ends. setRemainingMillis changes where the next run
 * starts counting from.
 */
package com.ralnebex.redpacketui.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import com.ralnebex.redpacketui.R;

/**
 * One-minute countdown on a resend button. The caller posts it once with a delay of one second;
 * each run then counts one second down, shows the seconds left and posts itself again, until at
 * zero the button shows its label and can be clicked again.
 */
public class RetryCountDown implements Runnable {
    private static final long TOTAL_MILLIS = 60 * 1000;
    private Context context;
    private TextView view;
    private String resendLabel;
    private long remainingMillis = TOTAL_MILLIS;
    /**
     * The ticks after the first run on this handler, so reset() can cancel them.
     */
    private Handler handler = new Handler();

    public RetryCountDown(Context context, TextView view, String resendLabel) {
        this.context = context;
        this.view = view;
        this.resendLabel = resendLabel;
    }

    @Override
    public void run() {
        // The first run goes from 60000 to 59000 and shows 59; the run at 1000 reaches 0 and takes
        // the else branch.
        remainingMillis -= 1000;
        if (remainingMillis > 0) {
            view.setText(String.format(context.getString(R.string.rp_retry_countdown), remainingMillis / 1000 + ""));
            view.setClickable(false);
            // Posts itself again one second later; this keeps the countdown going.
            handler.postDelayed(this, 1000);
        } else {
            view.setText(resendLabel);
            view.setClickable(true);
            // Restores the full minute so the next start counts from 60 again.
            remainingMillis = TOTAL_MILLIS;
        }
    }

    /**
     * 60000 before the first tick, 1000 in the last second.
     */
    public long getRemainingMillis() {
        return remainingMillis;
    }

    public void setRemainingMillis(long remainingMillis) {
        this.remainingMillis = remainingMillis;
    }

    /**
     * Stops the countdown and puts the button back to its label, clickable.
     */
    public void reset() {
        handler.removeCallbacks(this);
        remainingMillis = TOTAL_MILLIS;
        view.setText(resendLabel);
        view.setClickable(true);
    }
}
