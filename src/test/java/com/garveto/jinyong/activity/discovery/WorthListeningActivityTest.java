package com.garveto.jinyong.activity.discovery;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.garveto.jinyong.AppTesting;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.MainActivity;
import com.garveto.jinyong.helper.TimeHelper;
import com.garveto.jinyong.to.ProgramsTo;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WorthListeningActivityTest {
    private ActivityController<WorthListeningActivity> controller;
    private WorthListeningActivity page;

    @BeforeClass
    public static void server() {
        AppTesting.SERVER.url();
    }

    private GridView grid(int id) {
        return (GridView) page.findViewById(id);
    }

    private void open() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.ll_worth_listen).performClick();
        controller = Robolectric.buildActivity(WorthListeningActivity.class, Screens.next(main)).setup();
        page = controller.get();
        AppTesting.waitFor(() -> grid(R.id.dg).getCount() > 0 && grid(R.id.dg2).getCount() > 0);
    }

    @Test
    public void todayPageShowsHeadersDateLiveAndEndedGridsAndReloads() throws Exception {
        do {
            open();
        } while (!Screens.steady(grid(R.id.dg)));
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        assertEquals("(" + today.substring(5) + " " + TimeHelper.getWeek(today) + ")",
                ((TextView) page.findViewById(R.id.tv_date)).getText().toString());
        ViewGroup banner = (ViewGroup) page.findViewById(R.id.banner);
        assertEquals("秋水剑录上线", ((TextView) ((ViewGroup) banner.getChildAt(1)).getChildAt(0)).getText().toString());
        // Today's six programmes by the time now: two ended, one on and three to come.
        assertEquals(2, grid(R.id.dg2).getCount());
        assertEquals(4, grid(R.id.dg).getCount());
        long now = System.currentTimeMillis();
        assertTrue(TimeHelper.timeToMillis(((ProgramsTo) grid(R.id.dg2).getAdapter().getItem(1)).getEnd()) < now);
        assertTrue(TimeHelper.timeToMillis(((ProgramsTo) grid(R.id.dg).getAdapter().getItem(0)).getEnd()) > now - 2000);

        grid(R.id.dg).setVisibility(View.GONE);
        controller.pause().resume();
        AppTesting.waitFor(() -> grid(R.id.dg).getVisibility() == View.VISIBLE);
        grid(R.id.dg2).setVisibility(View.GONE);
        final PullToRefreshScrollView scroll = (PullToRefreshScrollView) page.findViewById(R.id.pull_to_refresh);
        Screens.pull(scroll, true);
        assertTrue(scroll.isRefreshing());
        AppTesting.waitFor(() -> grid(R.id.dg2).getVisibility() == View.VISIBLE && !scroll.isRefreshing());
    }

    @Test
    public void onlyTheLiveProgrammeOpensThePlayerHere() throws Exception {
        do {
            open();
        } while (!Screens.steady(grid(R.id.dg)));
        GridView live = grid(R.id.dg);
        live.performItemClick(live.getChildAt(1), 1, 1);
        AppTesting.waitFor(() -> true);
        Thread.sleep(300);
        AppTesting.waitFor(() -> true);
        assertNull(shadowOf(page).getNextStartedActivity());
        live.performItemClick(live.getChildAt(0), 0, 0);
        Intent player = Screens.next(page);
        assertEquals(PlayerActivity5.class.getName(), player.getComponent().getClassName());
        assertEquals("live", player.getStringExtra("action"));
    }
}
