/*
 * Base for audio players that share one MediaPlayer. This class registers itself for all player
 * callbacks, updates an optional ProgressBar and play button, and then forwards each event to an
 * optional external listener. Subclasses provide the Handler that drives playback commands. On
 * completion or error, views and listeners can be dropped through clearListener, and a timer polls
 * the playback position every second.
 */
package com.garveto.jinyong.helper;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import java.util.Timer;
import java.util.TimerTask;

public abstract class MediaPlayerHelper implements OnBufferingUpdateListener,
        OnCompletionListener, OnErrorListener, OnPreparedListener, OnSeekCompleteListener {

    public static final int START = 1;
    public static final int PLAY = 2;
    public static final int PAUSE = 3;
    public static final int STOP = 4;
    public static final int BACK = 5;
    public static final int TIMER = 6;

    public static int STATE = PLAY;

    public Context context = null;
    public MediaPlayer player = null;
    public Handler handler = null;
    public ProgressBar progressBar = null;
    public View btnPlayer = null;
    public Timer progressTimer = null;
    public String audioFile;
    /**
     * When true, onCompletion calls clearListener after notifying completionListener.
     */
    public boolean stopAfterClearing;

    public OnErrorListener errorListener;
    public OnPreparedListener preparedListener;
    public OnCompletionListener completionListener;
    public OnSeekCompleteListener seekCompleteListener;
    public OnBufferingUpdateListener bufferingUpdateListener;

    public boolean isPause = false;
    /**
     * Start position in seconds. onPrepared multiplies it by 1000 to seek.
     */
    public int offset = 0;

    public MediaPlayerHelper(Context context) {

        this.context = context;
        this.player = new MediaPlayer();
        // getHandler runs during this super constructor, before the subclass's own constructor
        // body.
        this.handler = getHandler();
        this.player.setOnErrorListener(this);
        this.player.setOnPreparedListener(this);
        this.player.setOnCompletionListener(this);
        this.player.setOnSeekCompleteListener(this);
        this.player.setOnBufferingUpdateListener(this);

    }

    /**
     * Resets the button and bar before dropping them, and cancels the polling timer, so no later
     * callback touches a detached view.
     */
    public void clearListener() {

        if (btnPlayer != null) {
            btnPlayer.setSelected(false);
            btnPlayer = null;
        }

        if (progressBar != null) {
            progressBar.setMax(0);
            progressBar.setProgress(0);
            progressBar = null;
        }

        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }

        errorListener = null;
        preparedListener = null;
        completionListener = null;
        seekCompleteListener = null;
        bufferingUpdateListener = null;
    }

    protected abstract Handler getHandler();

    public void setListener(OnPreparedListener prepared, OnBufferingUpdateListener bufferingUpdate,
                            OnSeekCompleteListener seekComplete, OnCompletionListener completion,
                            OnErrorListener error) {

        this.errorListener = error;
        this.preparedListener = prepared;
        this.completionListener = completion;
        this.seekCompleteListener = seekComplete;
        this.bufferingUpdateListener = bufferingUpdate;

    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

        if (progressBar != null) {
            // Turns the buffer percent into bar units. For example, max 200000 at 25 percent gives
            // 50000.
            progressBar.setSecondaryProgress(progressBar.getMax() * percent / 100);
        }

        if (bufferingUpdateListener != null) {
            bufferingUpdateListener.onBufferingUpdate(mp, percent);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (btnPlayer != null) {
            btnPlayer.setSelected(false);
        }

        if (progressBar != null) {
            progressBar.setProgress(progressBar.getMax());
        }
        if (completionListener != null) {
            completionListener.onCompletion(mp);
        }
        // Clearing happens after completionListener runs, so that listener still sees the views
        // and can act on them.
        if (stopAfterClearing) {
            clearListener();
        }
        audioFile = null;
        offset = 0;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Defaults to true, which tells MediaPlayer the error was handled, unless errorListener
        // returns its own value.
        boolean state = true;
        if (errorListener != null) {
            state = errorListener.onError(mp, what, extra);
        }
        clearListener();
        player.reset();
        return state;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starts first and then seeks. With offset 90, playback jumps to 90000 ms, and the bar
        // shows the same position.
        isPause = false;
        player.start();
        System.out.println("offset = " + offset);
        player.seekTo(offset * 1000);
        if (progressBar != null) {
            progressBar.setMax(player.getDuration());
            progressBar.setProgress(offset * 1000);
        }
        if (preparedListener != null) {
            preparedListener.onPrepared(mp);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

        if (seekCompleteListener != null) {
            seekCompleteListener.onSeekComplete(mp);
        }
    }

    public void setProgressBar(final ProgressBar progressBar) {
        this.progressBar = progressBar;
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        // Any earlier timer is cancelled first, so only one polling task runs per helper.
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                // Uses the captured parameter rather than the field. It stops only when the timer
                // is cancelled, and it skips updates while playback is stopped or paused.
                if (progressBar != null && player.isPlaying()) {
                    progressBar.setMax(player.getDuration());
                    progressBar.setProgress(player.getCurrentPosition());
                }
            }
        }, 0, 1000);
    }

    /**
     * When the helper is neither paused nor playing, the button keeps its current selected state.
     */
    public void setPlayerButton(View player) {
        this.btnPlayer = player;
        if (isPause) {
            btnPlayer.setSelected(false);
        } else if (this.player.isPlaying()) {
            btnPlayer.setSelected(true);
        }
    }

}
