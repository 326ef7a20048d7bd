/*
 * Wraps a non-null JSON array as a JSONSource; null throws.
 */
package master.flame.danmaku.danmaku.loader.android;

import org.json.JSONArray;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.android.JSONSource;

/**
 * Stand-in for DanmakuFlameMaster's AcFunDanmakuLoader: keeps the AcFun JSON array as a JSONSource.
 */
public class AcFunDanmakuLoader implements ILoader {
    private JSONSource dataSource;

    @Override
    public void load(JSONArray data) throws IllegalDataException {
        if (data == null) {
            throw new IllegalDataException("no danmaku data");
        }
        dataSource = new JSONSource(data);
    }

    @Override
    public JSONSource getDataSource() {
        return dataSource;
    }
}
