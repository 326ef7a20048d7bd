package master.flame.danmaku.danmaku.loader.android;

import master.flame.danmaku.danmaku.loader.ILoader;

/**
 * Stand-in for DanmakuFlameMaster's DanmakuLoaderFactory: only the AcFun (JSON) loader.
 */
public class DanmakuLoaderFactory {
    public static final String TAG_ACFUN = "acfun";

    public static ILoader create(String tag) {
        return TAG_ACFUN.equalsIgnoreCase(tag) ? new AcFunDanmakuLoader() : null;
    }
}
