/*
 * Holds a playback position for an audio file, together with an offset and the audio's length and
 * size.
 */
package com.garveto.jinyong.dao;

public class PlayProgress extends BaseDao {

    /**
     * audioFile stays null here.
     */
    public PlayProgress() {
        this.position = 0;
    }

    /**
     * audioLength and audioSize are not set by this constructor and stay 0.
     */
    public PlayProgress(String audioFile, int position, int offset) {
        this.audioFile = audioFile;
        this.position = position;
        this.offset = offset;
    }

    public String audioFile;

    public int position;

    public int offset;

    public int audioLength;
    public int audioSize;
}
