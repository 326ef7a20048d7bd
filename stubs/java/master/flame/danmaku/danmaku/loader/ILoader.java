package master.flame.danmaku.danmaku.loader;

import org.json.JSONArray;

import master.flame.danmaku.danmaku.parser.IDataSource;

/**
 * Stand-in for DanmakuFlameMaster's ILoader, as the app patched it: it loads the danmaku JSON
 * array the app fetched, and hands it over as a data source for a parser.
 */
public interface ILoader {

    void load(JSONArray data) throws IllegalDataException;

    IDataSource<?> getDataSource();
}
