/*
 * Shows a fixed list of dial-code entries, sends the tapped one back to the caller, then closes.
 * initialize binds the static array to the injected ListView and registers this activity as its
 * click listener, so a row position indexes the same array.
 */
package com.garveto.jinyong.activity.myself;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;

/**
 * Picks the phone's country or region. Answers result code 2 with the picked text as String
 * extra "zone" (e.g. "中国 +86"); the callers show it and read the code with GetZoneHelper.
 */
public class ChooseZoneActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Each entry is a display name, a space and the dial prefix; 美国 and 加拿大 both carry +1.
     */
    private static final String[] ZONES = {"中国 +86", "中国香港 +852", "中国澳门 +853",
            "中国台湾 +886", "新加坡 +65", "马来西亚 +60", "日本 +81", "韩国 +82", "美国 +1",
            "加拿大 +1", "英国 +44", "澳大利亚 +61"};

    @ViewInject(R.id.lv_zone)
    private ListView lv_zone;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_choose_zone;
    }

    @Override
    public void setTitleBar() {
        setTitleText("选择国家和地区", 0).showBackButton(1);
        setTitleBarBackground(R.color.bar);
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        lv_zone.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ZONES));
        lv_zone.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Callers must test for result code 2, not RESULT_OK; the unfiltered adapter keeps
        // positions equal to array indices.
        setResult(2, new Intent().putExtra("zone", ZONES[position]));
        finish();
    }
}
