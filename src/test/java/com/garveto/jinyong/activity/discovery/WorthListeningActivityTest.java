/*
 * Drives the worth-listening page opened from the main screen. It checks the date header, the
 * banner, the grids of live and ended programmes, reloading on resume and on pull, and that only
 * the live programme opens the player. The grids split programmes by the current time. Each test
 * therefore reopens the page until Screens.steady reports that the first live item is well inside
 * its slot, so counts and taps cannot shift across a boundary mid-test.
 */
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static com.garveto.jinyong.AppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WorthListeningActivityTest {
    private WorthListeningActivity page;

    private GridView grid(int id) {
        return (GridView) page.findViewById(id);
    }

    /**
     * Sets page to a freshly started activity whose two grids both have items. It runs again on
     * every retry of the steady loop.
     */
    private void open() throws Exception {
        MainActivity main = start(MainActivity.class);
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.ll_worth_listen).performClick();
        page = start(WorthListeningActivity.class, next(main));
        AppTesting.waitFor(() -> grid(R.id.dg).getCount() > 0 && grid(R.id.dg2).getCount() > 0);
    }

    @Test
    public void todayPageShowsHeadersDateLiveAndEndedGridsAndReloads() throws Exception {
        // Each failed steady check has already slept, so the next open splits the programmes by
        // the later time.
        do {
            open();
        } while (!Screens.steady(grid(R.id.dg)));
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // substring(5) drops the "yyyy-" prefix and keeps "MM-dd", followed by the week name of
        // today's date, all in brackets.
        assertEquals("(" + today.substring(5) + " " + TimeHelper.getWeek(today) + ")",
                text(page, R.id.tv_date));
        ViewGroup banner = (ViewGroup) page.findViewById(R.id.banner);
        assertEquals("秋水剑录上线", ((TextView) ((ViewGroup) banner.getChildAt(1)).getChildAt(0)).getText().toString());
        // Today's six programmes by the time now: two ended, one on and three to come.
        assertEquals(2, grid(R.id.dg2).getCount());
        assertEquals(4, grid(R.id.dg).getCount());
        long now = System.currentTimeMillis();
        assertTrue(TimeHelper.timeToMillis(((ProgramsTo) grid(R.id.dg2).getAdapter().getItem(1)).getEnd()) < now);
        // Checks both sides of the split. The last ended item finished before now. The first live
        // one ends after now, with 2 s of slack.
        assertTrue(TimeHelper.timeToMillis(((ProgramsTo) grid(R.id.dg).getAdapter().getItem(0)).getEnd()) > now - 2000);

        // Hiding a grid and then resuming shows whether onResume reloads and makes the grid
        // visible again. The same check with dg2 covers the pull-to-refresh path.
        grid(R.id.dg).setVisibility(View.GONE);
        resume(page);
        AppTesting.waitFor(() -> grid(R.id.dg).getVisibility() == View.VISIBLE);
        grid(R.id.dg2).setVisibility(View.GONE);
        final PullToRefreshScrollView scroll = (PullToRefreshScrollView) page.findViewById(R.id.pull_to_refresh);
        pull(scroll, false);
        // The refresh must already be running right after the pull, before the wait below sees it
        // end.
        assertTrue(scroll.isRefreshing());
        AppTesting.waitFor(() -> grid(R.id.dg2).getVisibility() == View.VISIBLE && !scroll.isRefreshing());
    }

    @Test
    public void onlyTheLiveProgrammeOpensThePlayerHere() throws Exception {
        do {
            open();
        } while (!Screens.steady(grid(R.id.dg)));
        GridView live = grid(R.id.dg);
        // Item 1 is a programme still to come, and tapping it must start no activity.
        live.performItemClick(live.getChildAt(1), 1, 1);
        settle();
        assertNull(shadowOf(page).getNextStartedActivity());
        live.performItemClick(live.getChildAt(0), 0, 0);
        Intent player = next(page);
        assertEquals(PlayerActivity5.class.getName(), player.getComponent().getClassName());
        assertEquals("live", player.getStringExtra("action"));
    }
}
