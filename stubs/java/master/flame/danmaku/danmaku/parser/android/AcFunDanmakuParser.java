/*
 * Recurses into nested arrays and skips objects whose "c" has under four fields or an unparseable
 * time, color, type or size; the color gets full alpha.
 */
package master.flame.danmaku.danmaku.parser.android;

import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONObject;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Stand-in for DanmakuFlameMaster's AcFunDanmakuParser: reads AcFun JSON, an array of items
 * {"c": "time in s,color,type,size,...", "m": text}, or of arrays of such items. Items of an
 * unknown type or timed before the now-offset are left out.
 */
public class AcFunDanmakuParser extends BaseDanmakuParser {

    @Override
    protected Danmakus parse() {
        Danmakus danmakus = new Danmakus();
        if (mDataSource instanceof JSONSource) {
            add(((JSONSource) mDataSource).data(), danmakus);
        }
        return danmakus;
    }

    private void add(JSONArray array, Danmakus danmakus) {
        for (int i = 0; i < array.length(); i++) {
            JSONArray group = array.optJSONArray(i);
            if (group != null) {
                add(group, danmakus);
                continue;
            }
            JSONObject obj = array.optJSONObject(i);
            String[] values = obj == null ? new String[0] : obj.optString("c").split(",");
            if (values.length < 4) {
                continue;
            }
            try {
                long time = (long) (Float.parseFloat(values[0]) * 1000);
                BaseDanmaku item = mContext.mDanmakuFactory.createDanmaku(Integer.parseInt(values[2]));
                if (item == null || time < mNowOffset * 1000) {
                    continue;
                }
                item.time = time;
                item.textColor = Integer.parseInt(values[1]) | 0xFF000000;
                item.textShadowColor = item.textColor <= Color.BLACK ? Color.WHITE : Color.BLACK;
                item.textSize = Float.parseFloat(values[3]) * (mDisp.getDensity() - 0.6f);
                item.text = obj.optString("m", "....");
                danmakus.addItem(item);
            } catch (NumberFormatException ignored) {
            }
        }
    }
}
