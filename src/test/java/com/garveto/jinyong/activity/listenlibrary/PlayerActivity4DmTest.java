/*
 * Runs PlayerActivity4 in the DM build against a PlayerService created per test by
 * PlayerTesting.device, with media handled by the DeviceMediaPlayer shadow. The service's binder
 * is cast to IPlayerService to read its state. The single test starts section 1 of book 3, checks
 * that the danmaku views are hidden, and follows the bookmark button. It then picks a locked row
 * in the section list and presses next into a locked section, expecting DMProductsActivity each
 * time a locked section is confirmed.
 */
package com.garveto.jinyong.activity.listenlibrary;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.android.vending.billing.IPlayerService;
import com.garveto.jinyong.AppTesting;
import com.garveto.jinyong.PlayerTesting;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.myself.DMProductsActivity;
import com.garveto.jinyong.activity.myself.data.BookmarkActivity;
import com.garveto.jinyong.service.PlayerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player in the DM build: no danmaku; the title bar's button lists the bookmarks; a locked
 * section, in the list or next in the player, leads to the DM products.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerTesting.DeviceMediaPlayer.class)
public class PlayerActivity4DmTest {
    private ServiceController<PlayerService> controller;

    @Before
    public void device() {
        controller = PlayerTesting.device();
    }

    @After
    public void end() {
        // Destroying the service after each test keeps its playback from carrying into the next.
        controller.destroy();
    }

    @Test
    public void playsWithoutDanmakuListsBookmarksAndLeadsLockedSectionsToTheProducts() throws Exception {
        final IPlayerService service = (IPlayerService) controller.get().onBind(null);
        PlayerTesting.logIn(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity4.class)
                .putExtra("action", "start").putExtra("position", 1).putExtra("offset", 0).putExtra("bookid", 3);
        PlayerActivity4 activity = Robolectric.buildActivity(PlayerActivity4.class, intent).setup().get();
        // Nothing is clicked until the service reports playing.
        AppTesting.waitFor(() -> service.isPlaying());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_danmu).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_play_dan).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.book_danmu).getVisibility());

        activity.findViewById(R.id.img_mark).performClick();
        assertEquals(BookmarkActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.tv_play_list).performClick();
        // The section list is started for a result, so its intent comes from that record rather
        // than from getNextStartedActivity.
        ListViewActivity list = Robolectric.buildActivity(ListViewActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.section_list);
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
        // Row 2 is locked, so the click opens a dialog; confirming it leads to the products
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
        assertEquals(DMProductsActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.iv_play_next).performClick();
        // The service starts the prompt on the application, not on the activity. peek leaves the
        // intent in place for getNextStartedActivity below.
        AppTesting.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        DialogActivity prompt = Robolectric.buildActivity(DialogActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        assertEquals(activity.getString(R.string.dialog_buy_section_dm), AppTesting.dialog());
        AppTesting.confirm();
        assertEquals(DMProductsActivity.class.getName(),
                shadowOf(prompt).getNextStartedActivity().getComponent().getClassName());
        // Sending the listener to the products does not advance playback: the service stays on
        // section 1.
        AppTesting.waitFor(() -> service.getCurrentPosition() == 1);
    }
}
