package master.flame.danmaku.danmaku.model.android;

/**
 * Stand-in for DanmakuFlameMaster's SimpleTextCacheStuffer (see BaseCacheStuffer).
 */
public class SimpleTextCacheStuffer extends BaseCacheStuffer {
}
