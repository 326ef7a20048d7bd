package master.flame.danmaku.danmaku.parser.android;

import org.json.JSONArray;

import master.flame.danmaku.danmaku.parser.IDataSource;

/**
 * Stand-in for DanmakuFlameMaster's JSONSource: danmaku data as a JSON array.
 */
public class JSONSource implements IDataSource<JSONArray> {
    private final JSONArray data;

    public JSONSource(JSONArray data) {
        this.data = data;
    }

    @Override
    public JSONArray data() {
        return data;
    }
}
