/*
 * Shows the program schedule for tomorrow or the day after, chosen with a two-button radio group.
 * Each selection first fetches network time, derives the target day from it with TimeHelper and
 * requests that day's schedule. The matching callback refills the shared programsBeens list and
 * hands it to the adapter together with the same time. Both callbacks write into that one list, so
 * when the selection changes quickly the list shows whichever response arrives last.
 */
package com.garveto.jinyong.activity.discovery;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.adapter.DiscoveryGridViewTodayLiveAdapter;
import com.garveto.jinyong.callback.GetNetTimeCallBack;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.TimeHelper;
import com.garveto.jinyong.to.ProgramsTo;
import com.garveto.jinyong.to.TodayTo;
import com.garveto.jinyong.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ForeShowActivity extends BaseActivity {
    @ViewInject(R.id.ptrfl_foreshow)
    private PullToRefreshListView ptrfl_foreshow;
    @ViewInject(R.id.date_menu)
    private RadioGroup date_menu;
    @ViewInject(R.id.rb_tomorrow)
    private RadioButton rb_tomorrow;
    @ViewInject(R.id.rb_houtian)
    private RadioButton rb_houtian;

    private DiscoveryGridViewTodayLiveAdapter adapter;
    private List<ProgramsTo> programsBeens;

    private TodayTo today;
    private TodayTo today2;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_foreshow;
    }


    @Override
    public void setTitleBar() {
        setTitleText(getString(R.string.title_foreshow), R.color.font_0).showBackButton(1);
        setTitleBarBackground(R.color.bar);
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        programsBeens = new ArrayList<ProgramsTo>();
        // Preselects tomorrow; loading happens in onCheckedChanged, which is bound to date_menu
        // through its annotation.
        date_menu.check(R.id.rb_tomorrow);
        // Pull gestures are turned off, so the list changes only through the date buttons.
        ptrfl_foreshow.setMode(PullToRefreshBase.Mode.DISABLED);
        adapter = new DiscoveryGridViewTodayLiveAdapter(this, 1, application);
        ptrfl_foreshow.setAdapter(adapter);

    }

    /**
     * The time passed to each callback is the one used to pick the day, so the adapter judges
     * programs against the same moment the request was based on.
     */
    @OnRadioGroupCheckedChange(R.id.date_menu)
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_tomorrow:
                TimeHelper.getNetTime(new GetNetTimeCallBack() {
                    @Override
                    public void setTime(long curentTime) {
                       HttpHelper.foreshowToday(TimeHelper.getTomorrow(curentTime), getForeshowTCallBack(curentTime));
                    }
                });
                break;

            case R.id.rb_houtian:
                TimeHelper.getNetTime(new GetNetTimeCallBack() {
                    @Override
                    public void setTime(long curentTime) {
                        HttpHelper.foreshowToday(TimeHelper.getHoutian(curentTime), getForeshowHCallBack(curentTime));
                    }
                });
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Tomorrow's callback; it differs from getForeshowHCallBack only in storing the parsed
     * schedule in today instead of today2.
     */
    private HttpHelper.Callback getForeshowTCallBack(final long curentTime) {
        return  new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                // Clearing before addAll replaces the previous day's entries in the list the
                // adapter already holds.
                programsBeens.clear();
                today = new GsonUtil().parseJson(result, TodayTo.class);
                programsBeens.addAll(today.getPrograms());
                adapter.setToday(programsBeens, curentTime);
            }

            @Override
            public void onFailure(int statusCode, String result) {
                // The error text is read from the msg field of a JSON body, and msg stays null
                // when the body is not JSON. The list is emptied and the adapter refreshed either
                // way.
                String msg = null;
                try {
                    msg = new JSONObject(result).optString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                programsBeens.clear();
                adapter.notifyDataSetChanged();
                Toast.makeText(ForeShowActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * Day-after-tomorrow callback, which keeps its parsed schedule in today2.
     */
    private HttpHelper.Callback getForeshowHCallBack(final long curentTime) {
        return  new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                programsBeens.clear();
                today2 = new GsonUtil().parseJson(result, TodayTo.class);
                programsBeens.addAll(today2.getPrograms());
                adapter.setToday(programsBeens, curentTime);
            }

            @Override
            public void onFailure(int statusCode, String result) {
                String msg = null;
                try {
                    msg = new JSONObject(result).optString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                programsBeens.clear();
                adapter.notifyDataSetChanged();
                Toast.makeText(ForeShowActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        };
    }
}
