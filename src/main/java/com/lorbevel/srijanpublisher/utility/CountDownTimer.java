package com.lorbevel.srijanpublisher.utility;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * A countdown like android.os.CountDownTimer that can also be paused and resumed: onTick runs
 * every countDownInterval with the time left, and onFinish once the time has run out. While
 * paused the remaining time is kept and no callbacks run. Callbacks run on the main thread.
 */
public abstract class CountDownTimer {

    private static final int MSG = 1;

    private final long millisInFuture;
    private final long countdownInterval;

    private long stopTimeInFuture;
    /** Time left when pauseTimer was called. */
    private long millisLeftAtPause;
    private boolean running = false;
    private boolean paused = false;

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countdownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    /**
     * Starts (or restarts) the countdown from the full time.
     */
    public synchronized final CountDownTimer start() {
        handler.removeMessages(MSG);
        paused = false;
        if (millisInFuture <= 0) {
            running = false;
            onFinish();
            return this;
        }
        running = true;
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
        handler.sendMessage(handler.obtainMessage(MSG));
        return this;
    }

    /**
     * Stops the countdown; neither onTick nor onFinish runs afterwards, and resumeTimer does not
     * restart it.
     */
    public synchronized final void cancel() {
        running = false;
        paused = false;
        handler.removeMessages(MSG);
    }

    /**
     * Holds a running countdown with its remaining time. Does nothing if it is not running.
     */
    public synchronized final void pauseTimer() {
        if (!running || paused) {
            return;
        }
        millisLeftAtPause = stopTimeInFuture - SystemClock.elapsedRealtime();
        paused = true;
        handler.removeMessages(MSG);
    }

    /**
     * Continues a paused countdown with the time it had left. Does nothing if it is not paused.
     */
    public synchronized final void resumeTimer() {
        if (!running || !paused) {
            return;
        }
        paused = false;
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisLeftAtPause;
        handler.sendMessage(handler.obtainMessage(MSG));
    }

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            synchronized (CountDownTimer.this) {
                if (!running || paused) {
                    return;
                }
                long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    running = false;
                    onFinish();
                } else if (millisLeft < countdownInterval) {
                    // less than one interval left: no tick, just wait for the end
                    sendMessageDelayed(obtainMessage(MSG), millisLeft);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);
                    if (!running || paused) {
                        return;
                    }
                    // the time onTick took counts against the interval; if it took longer than
                    // an interval, skip to the next one
                    long delay = lastTickStart + countdownInterval - SystemClock.elapsedRealtime();
                    while (delay < 0) {
                        delay += countdownInterval;
                    }
                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }
    };
}
