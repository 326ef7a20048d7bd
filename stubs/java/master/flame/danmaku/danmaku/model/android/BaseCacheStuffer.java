package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/**
 * Stand-in for DanmakuFlameMaster's BaseCacheStuffer: the stand-in view draws texts directly, with
 * no drawing cache, so the stuffer and its Proxy are accepted and not called.
 */
public abstract class BaseCacheStuffer {

    public abstract static class Proxy {

        public abstract void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread);

        public abstract void releaseResource(BaseDanmaku danmaku);
    }
}
