/*
 * Lists events and opens the detail screen for the one tapped. Each onResume requests the event
 * list; the callback parses it into the events field, hands it to the adapter and ends any pull
 * animation, while a failure shows a toast. Item taps read the same events field, so they map to
 * the list last received.
 */
package com.garveto.jinyong.activity.underworld;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.adapter.DiscoveryGridViewEventAdapter;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.to.EventListTo;
import com.garveto.jinyong.utils.GsonUtil;

/**
 * 江湖列表页面
 */
public class UnderwordListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.ptrlv_events)
    private PullToRefreshListView ptrlv_events;
    /**
     * Last parsed response; onItemClick reads it to find the tapped event's id and title.
     */
    private EventListTo events;
    private DiscoveryGridViewEventAdapter adapter;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_underword;
    }

    @Override
    public void setTitleBar() {
        setTitleText("江湖", R.color.font_0).showBackButton(1);
        setTitleBarBackground(R.color.bar);
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        initPulltoReflesh();
        // Overrides the PULL_FROM_START mode set just above, so pulling is off and the refresh
        // listener does not fire unless the mode changes.
        ptrlv_events.setMode(PullToRefreshBase.Mode.DISABLED);
        adapter = new DiscoveryGridViewEventAdapter(this);
        ptrlv_events.setAdapter(adapter);
        ptrlv_events.getRefreshableView().setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is fetched again on every resume, so it stays current after returning from a
        // detail screen.
        HttpHelper.events(getRequestCallBack());
    }

    private HttpHelper.Callback getRequestCallBack() {
        HttpHelper.Callback callBack = new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                Log.e("event",result);
                events = new GsonUtil().parseJson(result, EventListTo.class);
                adapter.setEvents(events.getEvents());
                adapter.notifyDataSetChanged();
                ptrlv_events.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, String result) {
                Log.e("event", "events request failed: " + statusCode);
                ptrlv_events.onRefreshComplete();
                Toast.makeText(UnderwordListActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }
        };
        return callBack;
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // Position counts one header row ahead of the events, so position 1 maps to events index
        // 0; e.g. position 3 opens the event at index 2. UnderwordDetailsActivity reads the
        // "eventId" extra.
        intent.putExtra("eventId", events.getEvents().get(position-1).getId());
        intent.putExtra("title", events.getEvents().get(position-1).getTitle());
        intent.setClass(this, UnderwordDetailsActivity.class);
        startActivity(intent);
    }

    private void initPulltoReflesh() {
        ptrlv_events.setFocusableInTouchMode(true);
        ptrlv_events.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Pull-to-refresh uses the same request and callback as onResume, which replaces the
        // adapter's events.
        ptrlv_events.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                HttpHelper.events(getRequestCallBack());
            }
        });
    }
}
