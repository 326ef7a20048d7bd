/*
 * Declares only the view calls the players use; DanmakuFlameMaster's IDanmakuView declares many
 * more, such as click listeners.
 */
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Stand-in for DanmakuFlameMaster's IDanmakuView: what the players call on their danmaku view
 * (master.flame.danmaku.ui.widget.DanmakuView). Times are in milliseconds.
 */
public interface IDanmakuView {

    void prepare(BaseDanmakuParser parser, DanmakuContext config);

    boolean isPrepared();

    void setCallback(DrawHandler.Callback callback);

    void start();

    void pause();

    void resume();

    boolean isPaused();

    void seekTo(long ms);

    long getCurrentTime();

    void addDanmaku(BaseDanmaku item);

    void show();

    void hide();

    boolean isShown();

    void release();

    void showFPS(boolean show);

    void enableDanmakuDrawingCache(boolean enable);

    void setVisibility(int visibility);
}
