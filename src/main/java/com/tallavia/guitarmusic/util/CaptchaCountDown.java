/*
 * Drives the captcha button from a background Timer. start disables the button at once; each timer
 * tick hops to the UI thread to lower the count and redraw it; stop ends the timer and enables the
 * button again. Callers keep the returned object so they can call stop when the request fails.
 */
package com.tallavia.guitarmusic.util;

import android.app.Activity;
import android.widget.Button;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The captcha button's countdown once an SMS captcha is asked for: the button stays disabled so a
 * new captcha cannot be requested early, and counts 60, 59 … 0 "秒后重发", one tick a second from
 * the first second on, before it is restored; stop restores it at once (a failed request).
 */
public class CaptchaCountDown {
    private final Button button;
    /**
     * One Timer per countdown; a cancelled Timer cannot be scheduled again, so every new countdown
     * needs a new object from start.
     */
    private final Timer timer = new Timer();
    private int countDown = 60;

    public static CaptchaCountDown start(Activity activity, Button button) {
        return new CaptchaCountDown(activity, button);
    }

    private CaptchaCountDown(final Activity activity, final Button button) {
        this.button = button;
        button.setEnabled(false);
        button.setText(countDown + "秒后重发");
        // Timer tasks run off the main thread, so view updates are posted with runOnUiThread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countDown--;
                        button.setText(countDown + "秒后重发");
                        if (countDown <= 0) {
                            stop();
                        }
                    }
                });
            }
        }, 1000, 1000);
    }

    public void stop() {
        timer.cancel();
        button.setEnabled(true);
        button.setText("获取验证码");
    }
}
