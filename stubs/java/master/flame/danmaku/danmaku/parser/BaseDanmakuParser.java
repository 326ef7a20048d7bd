package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;

/**
 * Stand-in for DanmakuFlameMaster's BaseDanmakuParser: turns its data source into danmaku items
 * once, when the view prepares it (the view sets the config and displayer first).
 */
public abstract class BaseDanmakuParser {
    protected IDataSource<?> mDataSource;
    protected DanmakuContext mContext;
    protected IDisplayer mDisp;
    /** In seconds: items timed before it are already past (added by the app's patch). */
    protected long mNowOffset;
    private Danmakus mDanmakus;

    public BaseDanmakuParser load(IDataSource<?> source) {
        mDataSource = source;
        return this;
    }

    public void setNowOffset(long offset) {
        mNowOffset = offset;
    }

    public BaseDanmakuParser setConfig(DanmakuContext config) {
        mContext = config;
        return this;
    }

    public BaseDanmakuParser setDisplayer(IDisplayer disp) {
        mDisp = disp;
        return this;
    }

    public IDisplayer getDisplayer() {
        return mDisp;
    }

    public Danmakus getDanmakus() {
        if (mDanmakus == null) {
            mDanmakus = parse();
        }
        return mDanmakus;
    }

    protected abstract Danmakus parse();
}
