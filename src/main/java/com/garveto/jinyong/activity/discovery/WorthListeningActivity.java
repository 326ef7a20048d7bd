/*
 * Shows the day's listening page: a banner of headers, a grid of programs not yet ended and a grid
 * of ended ones. Every resume and every pull-to-refresh requests today's data. The callback fills
 * the banner, then fetches network time and splits the programs by end time into fields that the
 * adapters show. Click handlers later read those fields, so they act on the latest split.
 */
package com.garveto.jinyong.activity.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.adapter.DiscoveryGridViewTodayAdapter;
import com.garveto.jinyong.adapter.DiscoveryGridViewTodayLiveAdapter;
import com.garveto.jinyong.callback.GetNetTimeCallBack;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.TimeHelper;
import com.garveto.jinyong.to.DiscoveryTo;
import com.garveto.jinyong.to.ProgramsTo;
import com.garveto.jinyong.to.TodayTo;
import com.garveto.jinyong.utils.GsonUtil;
import com.garveto.jinyong.view.MyGridView;
import com.garveto.jinyong.widget.banner.Banner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WorthListeningActivity extends BaseActivity {

    /**
     * adapter drives dg with unended programs; adapter2 drives dg2 with ended ones.
     */
    private DiscoveryGridViewTodayLiveAdapter adapter;
    private DiscoveryGridViewTodayAdapter adapter2;

    @ViewInject(R.id.pull_to_refresh)
    private PullToRefreshScrollView pullToRefreshScrollView;

    @ViewInject(R.id.banner)
    private Banner banner;

    /**
     * These arrays outlive each response and are rebuilt only when a response carries headers.
     */
    private String[] bannersurl;

    private String[] bannerTitle;
    @ViewInject(R.id.dg)
    private MyGridView dg;

    @ViewInject(R.id.dg2)
    private MyGridView dg2;

    @ViewInject(R.id.ll_worth_listen)
    private LinearLayout ll_worth_listen;
    @ViewInject(R.id.ll_worth_listen_end)
    private LinearLayout ll_worth_listen_end;
    @ViewInject(R.id.tv_date)
    private TextView tv_date;
    @ViewInject(R.id.tv_more)
    private TextView tv_more;

    private TodayTo today;

    /**
     * programsBeens holds the latest programs. pend mirrors the ended ones, and ps2 is the unended
     * list whose positions item clicks index into. All of them are rebuilt on each split.
     */
    private List<ProgramsTo> programsBeens;
    List<ProgramsTo> pend=new ArrayList<ProgramsTo>();
    List<ProgramsTo> ps2;
    List<ProgramsTo> pshow=new ArrayList<ProgramsTo>();
    List<ProgramsTo> endPs ;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_worth_listening;
    }

    @Override
    public void setTitleBar() {
        setTitleText(getString(R.string.lable_worth_listen), R.color.font_0).showBackButton(1);
        setTitleBarBackground(R.color.bar);
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        banner.setBannerStyle(5);
        initPulltoReflesh();
        adapter = new DiscoveryGridViewTodayLiveAdapter(this, 1,application);
        adapter2 = new DiscoveryGridViewTodayAdapter(this);
        banner.setDelayTime(3000);
        dg.setAdapter(adapter);
        dg2.setAdapter(adapter2);
        ll_worth_listen_end.setOnClickListener(getOnClickListner());
        ll_worth_listen.setOnClickListener(getOnClickListner());
        dg.setOnItemClickListener(getOnItemClickListner());
    }

    /**
     * Both sections open ForeShowActivity, but the ended section does so only when every program
     * of the day has ended; otherwise the click is ignored.
     */
    private View.OnClickListener getOnClickListner() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                switch (v.getId()) {
                    case R.id.ll_worth_listen_end:
                        //点击跳到往期大吧,并且只有全部结束的时候才可以直接跳转.
                        if(pend.size()==programsBeens.size()){
                            intent.setClass(WorthListeningActivity.this,ForeShowActivity.class);
                        }else {
                            return;
                        }
                        break;
                    case R.id.ll_worth_listen:
                        //直播之前
                        intent.setClass(WorthListeningActivity.this, ForeShowActivity.class);
                        //点击跳转往期大吧
                        break;
                }
                startActivity(intent);
            }
        };
        return onClickListener;
    }

    private AdapterView.OnItemClickListener getOnItemClickListner(){
        AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // position indexes ps2, the same list adapter displays. Network time is fetched
                // fresh on each tap rather than reusing the time from the last refresh.
                TimeHelper.getNetTime(new GetNetTimeCallBack() {
                    @Override
                    public void setTime(long curentTime) {
                        Intent intent=new Intent();
                        long startTime=TimeHelper.timeToMillis(ps2.get(position).getStart());
                        long endtTime=TimeHelper.timeToMillis(ps2.get(position).getEnd());
                        // Both bounds are strict, so taps at exactly the start or end, or on
                        // programs not yet started or already over, do nothing.
                        if(startTime<curentTime&&endtTime>curentTime){
                            intent.setClass(WorthListeningActivity.this, PlayerActivity5.class);
                            intent.putExtra("action", "live");
                            // If a PlayerActivity5 is already in the task, the activities above it
                            // are closed and it receives this intent.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                });
            }
        };
        return onItemClickListener;
    }

    private void initPulltoReflesh() {
        pullToRefreshScrollView.setFocusableInTouchMode(true);
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(final PullToRefreshBase<ScrollView> refreshView) {
                // The spinner closes after two seconds even without an answer; the callback closes
                // it again when the answer arrives.
                pullToRefreshScrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshScrollView.onRefreshComplete();
                    }
                },2000);
                HttpHelper.today(getTodayCallBack());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Data reloads each time the screen returns to the foreground, not just once at creation.
        HttpHelper.today(getTodayCallBack());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private HttpHelper.Callback getTodayCallBack() {
        HttpHelper.Callback callback = new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                // The same body is parsed twice: TodayHeader supplies the date and banner headers,
                // while DiscoveryTo supplies the programs.
                TodayHeader todayHeader = new GsonUtil().parseJson(result, TodayHeader.class);
                DiscoveryTo discovery = new GsonUtil().parseJson(result, DiscoveryTo.class);
                today = discovery == null ? null : discovery.getToday();
                List<TodayHeader.HeadersBean> headers = todayHeader == null ? null : todayHeader.getHeaders();
                if (today != null) {
                    // substring(5) drops the first five characters of the date string; the weekday
                    // is computed from the full string.
                    tv_date.setText(String.format("(%s %s)", todayHeader.getToday().getDate().substring(5),
                            TimeHelper.getWeek(todayHeader.getToday().getDate())));
                }
                banner.setContext(getApplicationContext());
                if (headers != null) {
                    bannersurl=new String[headers.size()];
                    bannerTitle=new String[headers.size()];
                    for (int i = 0; i < headers.size(); i++) {
                        bannersurl[i]=headers.get(i).getCover();
                        bannerTitle[i]=headers.get(i).getTitle();
                    }
                }
                // Since the arrays persist, a response without headers reapplies the previous
                // banner content.
                if (bannerTitle!=null&&bannersurl!=null&&bannerTitle.length>0&&bannersurl.length>0){
                    banner.setBannerTitle(bannerTitle);
                    banner.setImages(bannersurl);
                }

                programsBeens =today!=null?today.getPrograms():null;
                if(today!=null) {
                    // The split needs the server's time, so the grids update only inside this
                    // nested callback, possibly after the spinner has closed.
                    TimeHelper.getNetTime(new GetNetTimeCallBack() {
                        @Override
                        public void setTime(long curentTime) {

                            // With current time T, a program ending at T-1 goes to the ended list
                            // and one ending at T+1 to the current list. One ending exactly at T
                            // fails both tests and appears in neither grid.
                            List<ProgramsTo> p=showEndProgramms(programsBeens, curentTime);

                            List<ProgramsTo> p2=showProgramms(programsBeens, curentTime);
                            pend.clear();
                            pshow.clear();
                            if(p.size()>0){
                                pend.addAll(p);
                                dg2.setVisibility(View.VISIBLE);
                                ll_worth_listen_end.setVisibility(View.VISIBLE);
                                // Every item in pend ended before curentTime, so the More label
                                // shows exactly when all programs have ended, the same rule the
                                // ended section's click uses.
                                if(curentTime>TimeHelper.timeToMillis(pend.get(pend.size() - 1).getEnd())&&pend.size()==programsBeens.size()){
                                    tv_more.setVisibility(View.VISIBLE);
                                }else{
                                    tv_more.setVisibility(View.INVISIBLE);
                                }
                                // adapter2 gets pend itself, which the next response clears and
                                // refills.
                                adapter2.setToday(pend);
                            }else{
                                dg2.setVisibility(View.GONE);
                                ll_worth_listen_end.setVisibility(View.GONE);
                            }
                            if(p2.size()>0){
                                pshow.addAll(p2);
                                dg.setVisibility(View.VISIBLE);
                                ll_worth_listen.setVisibility(View.VISIBLE);
                                // p2 is the same list object as ps2. The adapter also gets the
                                // time used for the split.
                                adapter.setToday(p2, curentTime);
                            }else{
                                dg.setVisibility(View.GONE);
                                ll_worth_listen.setVisibility(View.GONE);
                            }
                        }
                    });
                }else{
                    // When the response has no today section, both grids and their headings are
                    // hidden.
                    dg.setVisibility(View.GONE);
                    ll_worth_listen.setVisibility(View.GONE);
                    dg2.setVisibility(View.GONE);
                    ll_worth_listen_end.setVisibility(View.GONE);
                }

                pullToRefreshScrollView.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, String result) {
                //所有请求错误
                try {
                    // optString returns a default instead of throwing when msg is absent; only a
                    // body that is not valid JSON reaches the catch.
                    String msg = new JSONObject(result).optString("msg");
                    Toast.makeText(WorthListeningActivity.this, msg, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(WorthListeningActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                }
                // The spinner is closed whether or not the error body is valid JSON.
                pullToRefreshScrollView.onRefreshComplete();
            }
        };
        return callback;
    }

    /**
     * Keeps programs whose end is after time and stores the result in ps2 for item clicks. ps is
     * iterated directly, so it must not be null.
     */
    private  List<ProgramsTo> showProgramms(List<ProgramsTo> ps,long time){
        ps2=new ArrayList<>();
        ps2.clear();
        for (int i=0;i<ps.size();i++){
            if(TimeHelper.timeToMillis(ps.get(i).getEnd())>time){
                ps2.add(ps.get(i));
            }


        }
        return ps2;
    }

    /**
     * Uses the strictly opposite end-time test and writes into endPs; together with showProgramms
     * it splits ps by end time.
     */
    private  List<ProgramsTo> showEndProgramms(List<ProgramsTo> ps,long time){
        endPs=new ArrayList<>();
        endPs.clear();
        for (int i=0;i<ps.size();i++){
            if(TimeHelper.timeToMillis(ps.get(i).getEnd())<time){
                endPs.add(ps.get(i));
            }


        }
        return endPs;
    }
}
