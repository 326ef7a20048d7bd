/*
 * Tests the discovery tab of MainActivity against the test server's data. It covers a five-page
 * banner, the live-programme grid dg, the topic grid dg2 and the event grid dg3, pull-to-refresh,
 * the once-per-install feature guide, and where banner and live-programme taps lead. view(id)
 * searches inside the fragment tagged DiscoveryFragment, so it works only once that fragment has
 * created its view. openTab is the shared setup for the tests that need loaded grids.
 */
package com.garveto.jinyong.activity.discovery;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garveto.jinyong.AppTesting;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.MainActivity;
import com.garveto.jinyong.activity.listenlibrary.BookDetailsActivity;
import com.garveto.jinyong.activity.myself.FeaturesActivity;
import com.garveto.jinyong.activity.underworld.UnderwordDetailsActivity;
import com.garveto.jinyong.helper.TimeHelper;
import com.garveto.jinyong.to.ProgramsTo;
import com.garveto.jinyong.to.TopicTo;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static com.garveto.jinyong.AppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryFragmentTest {
    private MainActivity main;

    private View view(int id) {
        return main.getSupportFragmentManager().findFragmentByTag("DiscoveryFragment").getView().findViewById(id);
    }

    private GridView grid(int id) {
        return (GridView) view(id);
    }

    private void openTab() throws Exception {
        main = start(MainActivity.class);
        // Waits for both the event and live grids to load. It then clears the activities started
        // so far, such as the first-run guide, so later getNextStartedActivity calls see only the
        // tap under test.
        AppTesting.waitFor(() -> grid(R.id.dg3).getCount() == 2 && grid(R.id.dg).getCount() > 0);
        shadowOf(main).clearNextStartedActivities();
    }

    @Test
    public void tabShowsTheServersDiscoveryAndReloadsOnPull() throws Exception {
        openTab();
        // The banner's first child is its ViewPager; five pages come from the server's banner
        // list.
        assertEquals(5, ((ViewPager) ((ViewGroup) view(R.id.banner)).getChildAt(0)).getAdapter().getCount());
        GridView live = grid(R.id.dg);
        assertEquals(2, live.getCount());
        long now = System.currentTimeMillis();
        for (int i = 0; i < live.getCount(); i++) {
            // Each listed programme must not have ended, with 2000 ms of slack for one that ends
            // while the check runs.
            assertTrue(TimeHelper.timeToMillis(((ProgramsTo) live.getAdapter().getItem(i)).getEnd()) > now - 2000);
        }
        assertEquals("编辑推荐", ((TopicTo) grid(R.id.dg2).getAdapter().getItem(0)).getTitle());
        assertEquals(2, grid(R.id.dg2).getCount());
        assertEquals("配音征集", ((TextView) grid(R.id.dg3).getChildAt(1).findViewById(R.id.event_title)).getText());

        // Hiding the event grid means the wait below can pass only after the refresh has made it
        // visible again.
        view(R.id.dg3).setVisibility(View.GONE);
        final PullToRefreshScrollView scroll = (PullToRefreshScrollView) view(R.id.pull_to_refresh);
        pull(scroll, false);
        assertTrue(scroll.isRefreshing());
        AppTesting.waitFor(() -> view(R.id.dg3).getVisibility() == View.VISIBLE && !scroll.isRefreshing());
    }

    @Test
    public void featureGuideOpensOncePerInstall() throws Exception {
        main = start(MainActivity.class);
        Intent guide = started(main, FeaturesActivity.class);
        FeaturesActivity features = start(FeaturesActivity.class, guide);
        ((RadioGroup) features.findViewById(R.id.features_radio)).check(3);
        TextView start = (TextView) features.findViewById(R.id.features_callback);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals(features.getString(R.string.label_welcome_btn), start.getText().toString());
        start.performClick();
        // Pressing the callback text finishes the guide; a second MainActivity must then start no
        // guide, so the once-only mark outlives the first activity.
        assertTrue(features.isFinishing());
        MainActivity again = start(MainActivity.class);
        assertNull(started(again, FeaturesActivity.class));
    }

    @Test
    public void bannerTapOpensTheEventBundleOrBookItNames() throws Exception {
        openTab();
        ViewGroup pager = (ViewGroup) ((ViewGroup) view(R.id.banner)).getChildAt(0);
        Map<String, String> opened = new HashMap<String, String>();
        // Clicks every banner page and records the started intent under its class name, so a later
        // page of the same class overwrites an earlier one. Absent int extras read 0, so the sum
        // is the one id that was set: a bundle page gives 0 + 4 + 0 = 4.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            opened.put(intent.getComponent().getClassName(), intent.getStringExtra("title") + " "
                    + (intent.getIntExtra("eventId", 0) + intent.getIntExtra("bundleId", 0) + intent.getIntExtra("bookId", 0)));
        }
        assertEquals("江湖夜话 1", opened.get(UnderwordDetailsActivity.class.getName()));
        assertEquals("江湖短篇集 4", opened.get(BundleActivity.class.getName()));
        assertEquals("秋水剑录上线 1", opened.get(BookDetailsActivity.class.getName()));
    }

    @Test
    public void liveProgrammeTapOpensThePlayerInsideItsTimeAndTheTodayPageOutside() throws Exception {
        // Reopens the tab until Screens.steady accepts the live grid, so the cells tapped below
        // are settled.
        do {
            openTab();
        } while (!Screens.steady(grid(R.id.dg)));
        GridView live = grid(R.id.dg);
        // The first programme is on now and shows its play icon; tapping it must open the live
        // player.
        assertEquals(View.VISIBLE, live.getChildAt(0).findViewById(R.id.play).getVisibility());
        live.performItemClick(live.getChildAt(0), 0, 0);
        Intent player = next(main);
        assertEquals(PlayerActivity5.class.getName(), player.getComponent().getClassName());
        assertEquals("live", player.getStringExtra("action"));
        Thread.sleep(1100);
        live.performItemClick(live.getChildAt(1), 1, 1);
        // The second cell, outside its time, opens the today page (WorthListeningActivity) instead
        // of the player.
        assertEquals(WorthListeningActivity.class.getName(), next(main).getComponent().getClassName());
    }
}
