/*
 * Plays one audio URL at a time on top of MediaPlayerHelper. setEventUrl stores the URL and posts
 * START, and the handler then resets the player and prepares it asynchronously. Playback begins in
 * the base class's onPrepared.
 */
package com.garveto.jinyong.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class EventPlayerHelper extends MediaPlayerHelper {

    public EventPlayerHelper(Context context) {
        super(context);
        // Makes the base class's onCompletion drop view and listener references after each
        // finished track.
        stopAfterClearing = true;
    }

    public void setEventUrl(String url) {
        audioFile = url;
        handler.sendEmptyMessage(START);
    }

    @Override
    protected Handler getHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case START:
                        start();
                        break;
                    case PLAY:
                        player.start();
                        break;
                    case PAUSE:
                        player.pause();
                        break;
                    case BACK:
                        int position = player.getCurrentPosition();
                        // Rewinds 30 seconds, clamped at zero: 45000 ms seeks to 15000, and 20000
                        // ms seeks to 0.
                        player.seekTo(position > 30000 ? position - 30000 : 0);
                        break;
                }
            }
        };

    }

    private void start() {

        try {
            player.reset();
            player.setDataSource(audioFile);
            player.prepareAsync();
        } catch (Exception e) {
            if (errorListener != null) {
                // Calls errorListener directly rather than onError, so listeners stay attached and
                // the player is not reset again.
                errorListener.onError(player, 38, 0);
            }
        }
    }


}
