/*
 * Builds a control bar in code and drives it through a MediaPlayerControl host. Each show, touch
 * or button tap makes the bar visible, refreshes it and schedules it to hide after three seconds.
 * Meanwhile a main-looper Handler reposts mShowProgress roughly every second to update the seek
 * bar and time labels while the bar is shown and the player is playing. setMediaPlayer must be
 * called before show, a touch or a button tap, because those use mPlayer without a null check;
 * only setProgress tolerates a null player. The seek bar runs from 0 to 1000 as a fraction of the
 * duration.
 */
package com.lorbevel.srijanpublisher.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * The player's on-screen controls, built in code: a bookmark star, previous / play-pause / next,
 * and below them the elapsed time, a seek bar (with the buffered part) and the total time, plus a
 * button that leaves the full-screen player. setAnchorView places the bar along the bottom of the
 * video container; show() displays it for three seconds, hide() removes it at once.
 *
 * The host implements MediaPlayerControl. The bookmark, previous and next images are public so the
 * host can attach its own listeners and state; the bookmark starts as "OFF" (its tag) with the
 * empty star.
 */
public class VideoControllerView extends FrameLayout {

    /**
     * Positions and durations are read as milliseconds, and getBufferPercentage as 0 to 100.
     */
    public interface MediaPlayerControl {
        void start();

        void pause();

        void stop();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        boolean isFullScreen();

        void toggleFullScreen(int val);

        void LoadVideo(String album, String videoUrl);

        /**
         * This view only ever passes true, right after a seek is sent.
         */
        void bufferingbar(boolean show);
    }

    /** True while the player is shown full screen; the exit button acts only then. */
    public static boolean fullscreen;

    public ImageView bookmark_img;
    public ImageView imageView_next;
    public ImageView imageView_previous;

    /**
     * The delay in milliseconds before mFadeOut hides the bar; show(0) posts no fade at all.
     */
    private static final int DEFAULT_TIMEOUT = 3000;

    private MediaPlayerControl mPlayer;
    private final ImageButton mPauseButton;
    private final ImageButton mFullscreenButton;
    private final SeekBar mProgress;
    private final TextView mCurrentTime;
    private final TextView mEndTime;
    /**
     * Tracks whether the bar is visible, so show and hide switch it only once and the refresh loop
     * stops while it is hidden.
     */
    private boolean mShowing;
    /**
     * True from the first touch on the seek bar until release; meanwhile setProgress leaves the
     * views alone so the thumb is not pulled back to the playing position.
     */
    private boolean mDragging;
    /**
     * The main looper makes the runnables run on the UI thread, where they may touch views.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public VideoControllerView(Context context) {
        super(context);
        // For example, a density of 2.0 gives 16 pixels of padding.
        int pad = dp(8);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.VERTICAL);
        // ARGB black with alpha 0xCC, about 80% opaque.
        bar.setBackgroundColor(0xCC000000);
        bar.setPadding(pad, pad, pad, pad);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(buttons, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        bookmark_img = new ImageView(context);
        bookmark_img.setImageResource(android.R.drawable.btn_star_big_off);
        bookmark_img.setTag("OFF");
        buttons.addView(bookmark_img, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        LinearLayout transport = new LinearLayout(context);
        transport.setOrientation(LinearLayout.HORIZONTAL);
        transport.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 lets the transport row fill the space between the star and the
        // close button, which centres the three transport buttons.
        buttons.addView(transport, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        imageView_previous = new ImageView(context);
        imageView_previous.setImageResource(android.R.drawable.ic_media_previous);
        imageView_previous.setPadding(pad, 0, pad, 0);
        transport.addView(imageView_previous);

        mPauseButton = new ImageButton(context);
        mPauseButton.setBackgroundColor(Color.TRANSPARENT);
        mPauseButton.setImageResource(android.R.drawable.ic_media_play);
        mPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doPauseResume();
                // Restarts the three-second timeout after each tap.
                show(DEFAULT_TIMEOUT);
            }
        });
        transport.addView(mPauseButton);

        imageView_next = new ImageView(context);
        imageView_next.setImageResource(android.R.drawable.ic_media_next);
        imageView_next.setPadding(pad, 0, pad, 0);
        transport.addView(imageView_next);

        mFullscreenButton = new ImageButton(context);
        mFullscreenButton.setBackgroundColor(Color.TRANSPARENT);
        mFullscreenButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        mFullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current Configuration orientation value to the host.
                mPlayer.toggleFullScreen(getResources().getConfiguration().orientation);
            }
        });
        buttons.addView(mFullscreenButton);

        LinearLayout timeline = new LinearLayout(context);
        timeline.setOrientation(LinearLayout.HORIZONTAL);
        timeline.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(timeline, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mCurrentTime = new TextView(context);
        mCurrentTime.setTextColor(Color.WHITE);
        timeline.addView(mCurrentTime);

        mProgress = new SeekBar(context);
        // A maximum of 1000 gives per-mille steps: for example, progress 250 of a 200,000 ms video
        // means 50,000 ms.
        mProgress.setMax(1000);
        mProgress.setOnSeekBarChangeListener(mSeekListener);
        timeline.addView(mProgress, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        mEndTime = new TextView(context);
        mEndTime.setTextColor(Color.WHITE);
        timeline.addView(mEndTime);
    }

    private int dp(int value) {
        // The result is truncated: a density of 1.5 times 8 gives 12.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
    }

    /**
     * Adds the controls, hidden, along the bottom of the given view (the video's container).
     */
    public void setAnchorView(ViewGroup view) {
        // A view can have only one parent and addView throws if it already has one, so the bar is
        // detached first.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        ViewGroup.LayoutParams params;
        // A RelativeLayout needs its own params with a bottom rule; any other parent gets
        // FrameLayout params with bottom gravity.
        if (view instanceof RelativeLayout) {
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params = rlp;
        } else {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        }
        // The bar starts GONE with mShowing false, so the first show() makes it visible.
        setVisibility(GONE);
        view.addView(this, params);
        fullscreen = true;
    }

    /**
     * Shows the controls for three seconds.
     */
    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    /**
     * @param timeout milliseconds until the controls hide again; 0 keeps them up
     */
    private void show(int timeout) {
        // Progress and visibility are refreshed only when going from hidden to shown; later calls
        // only update the buttons and timers.
        if (!mShowing) {
            setProgress();
            setVisibility(VISIBLE);
            mShowing = true;
        }
        updatePausePlay();
        mProgress.setEnabled(mPlayer.canSeekBackward() || mPlayer.canSeekForward());
        mPauseButton.setEnabled(mPlayer.canPause());
        // Removing before posting keeps repeated show calls from starting several refresh loops.
        mHandler.removeCallbacks(mShowProgress);
        mHandler.post(mShowProgress);
        // Each call restarts the timeout from now; for example, a tap two seconds after show keeps
        // the bar up three more seconds.
        mHandler.removeCallbacks(mFadeOut);
        if (timeout != 0) {
            mHandler.postDelayed(mFadeOut, timeout);
        }
    }

    public void hide() {
        mHandler.removeCallbacks(mShowProgress);
        mHandler.removeCallbacks(mFadeOut);
        if (mShowing) {
            setVisibility(GONE);
            mShowing = false;
        }
    }

    private final Runnable mFadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /** Refreshes the seek bar and the times about once a second while playing. */
    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            int pos = setProgress();
            if (!mDragging && mShowing && mPlayer.isPlaying()) {
                // The delay lines the next tick up with the next whole second of playback: at
                // position 4,300 the delay is 700. The loop stops once the user drags, the bar
                // hides or playback stops, and show() starts it again.
                mHandler.postDelayed(mShowProgress, 1000 - (pos % 1000));
            }
        }
    };

    private int setProgress() {
        // When this returns 0, mShowProgress waits a full 1000 ms.
        if (mPlayer == null || mDragging) {
            return 0;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        // A duration of zero or less leaves the thumb in place and avoids division by zero. 1000L
        // keeps the product in long range: for example, 90,000 of 360,000 ms gives 250.
        if (duration > 0) {
            mProgress.setProgress((int) (1000L * position / duration));
        }
        // Buffer percent times 10 fits the 0 to 1000 scale, so 40% gives 400.
        mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * 10);
        mEndTime.setText(stringForTime(duration));
        mCurrentTime.setText(stringForTime(position));
        return position;
    }

    private static String stringForTime(int timeMs) {
        // For example, 3,725,000 ms gives 1:02:05 and 125,000 ms gives 02:05. Locale.ENGLISH keeps
        // the digits ASCII on every device locale.
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);
    }

    private void updatePausePlay() {
        mPauseButton.setImageResource(mPlayer.isPlaying()
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    private void doPauseResume() {
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
        }
        // The icon is read back from isPlaying after the call instead of being assumed.
        updatePausePlay();
    }

    /**
     * Dragging only moves the thumb and the elapsed time; the player seeks once, on release, and
     * shows its buffering indicator until the seek completes.
     */
    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // show(0) keeps the bar up with no fade during the drag. The refresh that show posts
            // is then removed, so only the user moves the thumb.
            show(0);
            mDragging = true;
            mHandler.removeCallbacks(mShowProgress);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // Updates from setProgress arrive with fromUser false, so only drags change the label
            // here.
            if (fromUser) {
                // The long product avoids overflow: for example, a duration of 600,000 ms at
                // progress 500 shows 05:00.
                mCurrentTime.setText(stringForTime((int) ((long) mPlayer.getDuration() * progress / 1000L)));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // mDragging is cleared before show, so the restarted refresh loop updates the views
            // again.
            mDragging = false;
            mPlayer.seekTo((int) ((long) mPlayer.getDuration() * bar.getProgress() / 1000L));
            mPlayer.bufferingbar(true);
            show(DEFAULT_TIMEOUT);
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch on the bar, so views beneath do not receive it, and
        // each touch restarts the timeout.
        show(DEFAULT_TIMEOUT);
        return true;
    }
}
