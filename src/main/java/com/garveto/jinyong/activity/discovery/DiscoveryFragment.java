/*
 * Builds the discovery tab: a banner carousel plus three grids for today's live programs, topics
 * and events, all filled from one discovery request. initialize configures the banner, starts the
 * request, wires pull-to-refresh and creates the three adapters. The request callback then parses
 * the response into the shared fields banners, topics, today and events, and shows or hides each
 * section. Live programs are filtered against network time, and the filtered list is kept in ps2
 * so that a later grid tap can look up the same program by position. Pulling down reruns the same
 * request.
 */
package com.garveto.jinyong.activity.discovery;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseFragment;
import com.garveto.jinyong.activity.listenlibrary.BookDetailsActivity;
import com.garveto.jinyong.activity.myself.FeaturesActivity;
import com.garveto.jinyong.activity.underworld.UnderwordDetailsActivity;
import com.garveto.jinyong.activity.underworld.UnderwordListActivity;
import com.garveto.jinyong.adapter.DiscoveryGridViewEventAdapter;
import com.garveto.jinyong.adapter.DiscoveryGridViewTodayLiveAdapter;
import com.garveto.jinyong.adapter.DiscoveryGridViewTopicAdapter;
import com.garveto.jinyong.callback.GetNetTimeCallBack;
import com.garveto.jinyong.entity.EventEntity;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.TimeHelper;
import com.garveto.jinyong.to.BannerTo;
import com.garveto.jinyong.to.DiscoveryTo;
import com.garveto.jinyong.to.ProgramsTo;
import com.garveto.jinyong.to.TodayTo;
import com.garveto.jinyong.to.TopicTo;
import com.garveto.jinyong.utils.FlavorUtil;
import com.garveto.jinyong.utils.GsonUtil;
import com.garveto.jinyong.utils.NotShakeUtils;
import com.garveto.jinyong.view.MyGridView;
import com.garveto.jinyong.widget.banner.Banner;

import java.util.ArrayList;
import java.util.List;

/**
 * Each ViewInject field is filled from the view with the given id; the grid ids dg and dg3 are
 * also the cases onItemClick switches on to tell the grids apart.
 */
public class DiscoveryFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    @ViewInject(R.id.dg)
    private MyGridView livedg;

    @ViewInject(R.id.dg2)
    private MyGridView topicdg;

    @ViewInject(R.id.dg3)
    private MyGridView underworddg;

    @ViewInject(R.id.pull_to_refresh)
    private PullToRefreshScrollView pullToRefreshScrollView;

    @ViewInject(R.id.ll_worth_listen)
    private LinearLayout ll_worth_listen;

    @ViewInject(R.id.ll_editor_picks)
    private LinearLayout ll_editor_picks;

    @ViewInject(R.id.ll_events)
    private LinearLayout ll_events;

    @ViewInject(R.id.banner)
    private Banner banner;

    @ViewInject(R.id.tv_zb)
    private TextView tv_zb;

    @ViewInject(R.id.v_editor)
    private View v_editor;

    @ViewInject(R.id.v_events)
    private View v_events;

    private DiscoveryGridViewTodayLiveAdapter liveAdapter;

    private DiscoveryGridViewTopicAdapter topicAdapter;

    private DiscoveryGridViewEventAdapter eventAdapter;

    private List<TopicTo> topics;

    /**
     * Cover image addresses of banners in the same order, so carousel image i belongs to
     * banners.get(i).
     */
    private String[] bannersurl;

    List<BannerTo> banners;

    private TodayTo today;

    @Override
    public int getResource() {
        return R.layout.fragment_discovery_2;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // First-run welcome: the isFirst flag in the private "config" preferences defaults to
        // true. It is cleared with a synchronous commit and FeaturesActivity then opens once. When
        // FlavorUtil.isDM() is true the screen is skipped and the flag stays set.
        final SharedPreferences config = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        boolean isFirst = config.getBoolean("isFirst", true);
        if (isFirst && !FlavorUtil.isDM()) {
            config.edit().putBoolean("isFirst", false).commit();
            Intent intent = new Intent(getActivity(), FeaturesActivity.class);
            // The title extra carries the string resource id as an int, not the text itself.
            intent.putExtra("title", R.string.label_welcome_btn);
            startActivity(intent);
        }

        initialize();
    }

    private void initialize() {


        // Banner timing and click handling are set before any data arrives; the images come later
        // through initBanner(String[]) from the request callback.
        initBanner(); //初始化广告

        // The request is asynchronous, and its callback uses liveAdapter, topicAdapter and
        // eventAdapter, so it relies on initGridView having run by the time the response is
        // delivered.
        getDiscoverData();

        initPulltoReflesh();

        initGridView();

        inititle();

        topics=new ArrayList<TopicTo>();

        // Only the live and event grids get item clicks; onItemClick has no case for the topic
        // grid.
        livedg.setOnItemClickListener(this);

        underworddg.setOnItemClickListener(this);
    }

    private void inititle() {
        ll_editor_picks.setOnClickListener(this);
        ll_events.setOnClickListener(this);
        ll_worth_listen.setOnClickListener(this);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Fetches the discovery payload and rebuilds every section. On success each section is shown
     * only when its part of the response is present; on failure every section is hidden. Both
     * paths end the pull-to-refresh indicator.
     */
    private void getDiscoverData() {
        HttpHelper.getDiscovery(new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                // The code below treats a null DiscoveryTo as an empty response rather than
                // dereferencing it.
                DiscoveryTo discovery = new GsonUtil().parseJson(result.toString(), DiscoveryTo.class);

                banners = getBanersData(discovery);

                topics = getTopics(discovery);

                bannersurl = new String[banners.size()];
                for (int i = 0; i < bannersurl.length; i++) {
                    bannersurl[i] = banners.get(i).getCover();
                }
                // today and events stay null when absent, and that is what hides their sections
                // below; banners and topics instead come back as empty lists.
                today = discovery == null ? null : discovery.getToday();
                events = discovery == null ? null : discovery.getEvents();
                if (today == null) {
                    livedg.setVisibility(View.GONE);
                    ll_worth_listen.setVisibility(View.GONE);
                    v_editor.setVisibility(View.GONE);
                } else {
                    // Program end times are compared against network time rather than the device
                    // clock, so the live grid is filled only once that time arrives.
                    TimeHelper.getNetTime(new GetNetTimeCallBack() {
                        @Override
                        public void setTime(long curentTime) {
                            livedg.setVisibility(View.VISIBLE);
                            ll_worth_listen.setVisibility(View.VISIBLE);
                            v_editor.setVisibility(View.VISIBLE);
                            programsBeens = today.getPrograms();

                            // The filtered list goes to the adapter and also stays in ps2, which
                            // onItemClick indexes by grid position.
                            liveAdapter.setToday(getShowProgramms(programsBeens, curentTime), curentTime);
                        }
                    });

                }

                if (topics == null) {
                    topicdg.setVisibility(View.GONE);
                    ll_editor_picks.setVisibility(View.GONE);
                } else {
                    topicdg.setVisibility(View.VISIBLE);
                    // The editor-picks header stays hidden in both branches; only the topic grid
                    // is toggled.
                    ll_editor_picks.setVisibility(View.GONE);
                    topicAdapter.setEditorsPicksBean(topics);
                }

                if (events == null) {
                    v_events.setVisibility(View.GONE);
                    underworddg.setVisibility(View.GONE);
                    ll_events.setVisibility(View.GONE);
                } else {
                    v_events.setVisibility(View.VISIBLE);
                    underworddg.setVisibility(View.VISIBLE);
                    ll_events.setVisibility(View.VISIBLE);
                    eventAdapter.setEvents(events);
                }
                // Replaces the carousel images with the covers just collected.
                initBanner(bannersurl);
                pullToRefreshScrollView.onRefreshComplete();
            }


            @Override
            public void onFailure(int statusCode, String result) {
                livedg.setVisibility(View.GONE);
                topicdg.setVisibility(View.GONE);
                underworddg.setVisibility(View.GONE);
                ll_editor_picks.setVisibility(View.GONE);
                ll_events.setVisibility(View.GONE);
                ll_worth_listen.setVisibility(View.GONE);
                v_editor.setVisibility(View.GONE);
                v_events.setVisibility(View.GONE);
                pullToRefreshScrollView.onRefreshComplete();
            }
        });
    }

    /**
     * Copies the topics into a new list, returning an empty list when the response or its topics
     * are null.
     */
    private List<TopicTo> getTopics(DiscoveryTo s) {
        List<TopicTo> tp = new ArrayList<TopicTo>();

        if (s != null && s.getTopics() != null) {
            tp.addAll(s.getTopics());
        }

        return tp;
    }

    List<ProgramsTo> ps2;

    /**
     * Keeps the programs whose end time is still after curentTime. For example, with programs
     * ending at 10:00, 12:00 and 14:00 and a current time of 13:00, only the 14:00 one stays. When
     * none remains, say at 15:00, all three are kept, so the filter never empties the grid. The
     * result replaces ps2.
     */
    private List<ProgramsTo> getShowProgramms(List<ProgramsTo> ps, long curentTime) {
        ps2 = new ArrayList<ProgramsTo>();
        ps2.clear();
        for (int i = 0; i < ps.size(); i++) {
            if (TimeHelper.timeToMillis(ps.get(i).getEnd()) > curentTime) {
                ps2.add(ps.get(i));
            }
        }
        if (ps2.size() == 0) { //节目都已结束时显示全部
            ps2.addAll(ps);
        }
        return ps2;
    }

    /**
     * Same null handling as getTopics: a missing response or banner list gives an empty list, so
     * bannersurl gets length zero.
     */
    private List<BannerTo> getBanersData(DiscoveryTo discovery) {
        List<BannerTo> bans = new ArrayList<BannerTo>();

        if (discovery != null && discovery.getBanners() != null) {
            bans.addAll(discovery.getBanners());
        }
        return bans;
    }


    private List<ProgramsTo> programsBeens;

    private List<EventEntity> events;

    private void initGridView() {
        liveAdapter = new DiscoveryGridViewTodayLiveAdapter(getActivity(), 0, application);
        livedg.setAdapter(liveAdapter);


        topicAdapter = new DiscoveryGridViewTopicAdapter(getActivity());
        topicdg.setAdapter(topicAdapter);

        eventAdapter = new DiscoveryGridViewEventAdapter(getActivity());
        underworddg.setAdapter(eventAdapter);
    }

    private void initPulltoReflesh() {
        pullToRefreshScrollView.setFocusableInTouchMode(true);

        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The indicator is closed after 2000 ms even if the request has not answered. The
                // callbacks also close it, so whichever comes first ends it.
                pullToRefreshScrollView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        pullToRefreshScrollView.onRefreshComplete();
                    }
                }, 2000);
                getDiscoverData();
            }

        });
    }

    private void initBanner(String[] bannersurl2) {
        banner.setImages(bannersurl2);
    }

    private void initBanner() {
        //设置banner样式
        banner.setDelayTime(5000);
        banner.setBannerStyle(1);
        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(6);

        // Positions reach this listener one-based as the code reads them, so position 1 maps to
        // banners.get(0). The target is chosen in the order event, bundle, book. A banner with no
        // product, or with none of the three, opens nothing.
        banner.setOnBannerClickListener(new Banner.OnBannerClickListener() {
            @Override
            public void OnBannerClick(View view, int position) {
                Intent intent = new Intent();
                if (banners == null || banners.get(position - 1).getProduct() == null) {
                    return;
                }
                if (banners.get(position - 1).getProduct().getEvent() != null) {
                    intent.putExtra("eventId", banners.get(position - 1).getProduct().getEvent().getId());
                    intent.putExtra("title", banners.get(position - 1).getTitle());
                    intent.setClass(getActivity(), UnderwordDetailsActivity.class);
                    startActivity(intent);
                } else if (banners.get(position - 1).getProduct().getBundle() != null) {
                    intent.putExtra("bundleId", banners.get(position - 1).getProduct().getBundle().getId());
                    intent.putExtra("title", banners.get(position - 1).getTitle());
                    intent.setClass(getActivity(), BundleActivity.class);
                    startActivity(intent);
                } else if (banners.get(position - 1).getProduct().getBook() != null) {
                    intent.putExtra("bookId", banners.get(position - 1).getProduct().getBook().getId());
                    intent.putExtra("title", banners.get(position - 1).getTitle());
                    intent.setClass(getActivity(), BookDetailsActivity.class);
                    startActivity(intent);
                }
            }
        });
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Redraws the live grid and resets the section label whenever the fragment is shown or
        // hidden.
        liveAdapter.notifyDataSetChanged();
        tv_zb.setText(R.string.lable_worth_listen);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        final Intent intent = new Intent();
        switch (parent.getId()) {
            case R.id.dg:
                // Taps are ignored when NotShakeUtils.isNotFastClick reports a rapid repeat.
                // Otherwise network time is fetched and the tapped program from ps2 decides the
                // screen. A program airing now, with its start before and its end after the
                // current time, opens PlayerActivity5 in live mode with CLEAR_TOP. Anything else
                // opens WorthListeningActivity.
                if (NotShakeUtils.isNotFastClick()) {
                    TimeHelper.getNetTime(new GetNetTimeCallBack() {
                        @Override
                        public void setTime(long curentTime) {
                            long startTime = TimeHelper.timeToMillis(ps2.get(position).getStart());
                            long endtTime = TimeHelper.timeToMillis(ps2.get(position).getEnd());
                            if (startTime < curentTime && endtTime > curentTime) {
                                intent.setClass(getActivity(), PlayerActivity5.class);
                                intent.putExtra("action", "live");
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                getActivity().startActivity(intent);
                            } else {
                                intent.setClass(getActivity(), WorthListeningActivity.class);

                                getActivity().startActivity(intent);
                            }
                        }
                    });


                }

                break;

            case R.id.dg3:
                // events holds the list last given to eventAdapter, so position indexes the same
                // entry the grid shows.
                intent.putExtra("eventId", events.get(position).getId());
                intent.putExtra("title", events.get(position).getTitle());
                intent.setClass(getActivity(), UnderwordDetailsActivity.class);
                getActivity().startActivity(intent);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // Header taps: worth-listen opens WorthListeningActivity and events opens
        // UnderwordListActivity.
        switch (v.getId()) {
            case R.id.ll_worth_listen:
                intent.setClass(getActivity(), WorthListeningActivity.class);
                break;
            case R.id.ll_events:
                intent.setClass(getActivity(), UnderwordListActivity.class);
                break;
            default:
                break;
        }
        getActivity().startActivity(intent);
    }

}
