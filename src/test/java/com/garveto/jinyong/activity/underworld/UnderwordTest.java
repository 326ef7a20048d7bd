/*
 * Tests for the events list and an event's detail page. The detail page shows the event, pages its
 * comments ten at a time, opens comment threads, toggles likes, sends comments, and plays the
 * event's audio through the player service. The page and list fields are set by open, so every
 * test that reads comments calls open first. Results are checked against the server with fetch,
 * independent of what the page shows.
 */
package com.garveto.jinyong.activity.underworld;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IPlayerService;
import com.garveto.jinyong.AppTesting;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.MainActivity;
import com.garveto.jinyong.activity.listenlibrary.BookCommentActivity2;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.service.PlayerService;
import com.garveto.jinyong.to.CommentsTo;
import com.garveto.jinyong.to.EventDetailTo;
import com.garveto.jinyong.utils.GsonUtil;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import static com.garveto.jinyong.AppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnderwordTest {
    private UnderwordDetailsActivity page;
    private ExpandableListView list;

    /**
     * Waits until the adapter exists and has groups; the adapter is null before the data arrive,
     * hence the null check first.
     */
    private void open(int eventId) throws Exception {
        page = start(UnderwordDetailsActivity.class, new Intent().putExtra("eventId", eventId));
        list = ((PullToRefreshExpandableListView) page.findViewById(R.id.underword_details_listview)).getRefreshableView();
        settle(); // the event and its first page of comments
        AppTesting.waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
    }

    /** The prompt showing now, with the given message. */
    private static Dialog assertAsked(int message) {
        // Requires the latest dialog to still be showing; a dismissed prompt fails here.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(s(message), dialog());
        return dialog;
    }

    /**
     * Each group row is a CommentsTo, with its replies as the child rows.
     */
    private CommentsTo comment(int group) {
        return (CommentsTo) list.getExpandableListAdapter().getGroup(group);
    }

    /** The event as the server now answers it to the stored account. */
    private static EventDetailTo fetch(int eventId) throws Exception {
        // Reads the server's current view of the event, so like and comment state can be checked
        // apart from the page.
        return new GsonUtil().parseJson(call(c -> HttpHelper.event(String.valueOf(eventId), c))[1], EventDetailTo.class);
    }

    @Test
    public void eventsListOpensTheEventPage() throws Exception {
        MainActivity main = start(MainActivity.class);
        // Clears earlier starts so that next(main) returns the screen the events tap opens.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.ll_events).performClick();
        UnderwordListActivity events = start(UnderwordListActivity.class, next(main));
        final ListView eventRows = ((PullToRefreshListView) events.findViewById(R.id.ptrlv_events)).getRefreshableView();
        AppTesting.waitFor(() -> rows(eventRows) == 2);
        // The second event row comes after the header views; it is event 2, "配音征集".
        int position = eventRows.getHeaderViewsCount() + 1;
        eventRows.performItemClick(eventRows.getChildAt(position), position, 0);
        Intent intent = shadowOf(events).getNextStartedActivity();
        assertEquals(UnderwordDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("eventId", 0));
        assertEquals("配音征集", intent.getStringExtra("title"));
    }

    @Test
    public void eventPageShowsDetailsPagesCommentsAndOpensThreads() throws Exception {
        // Event 2 has eleven comments: the first page shows the ten newest, with "第11位" first, and
        // the next page adds "第1位" as the eleventh.
        open(2);
        assertEquals("配音征集", text(page, R.id.tv_title));
        assertEquals("征集《青城雨夜》配音演员。", text(page, R.id.tv_detail));
        assertEquals("2024-04-01 20:00:00 小编", text(page, R.id.tv_time_and_creator));
        assertEquals(10, list.getExpandableListAdapter().getGroupCount());
        assertEquals("配音报名第11位。", comment(0).getContent());

        PullToRefreshExpandableListView pull = (PullToRefreshExpandableListView) page.findViewById(R.id.underword_details_listview);
        list.setSelection(list.getCount() - 1);
        AppTesting.waitFor(() -> true);
        pull(pull, true);
        AppTesting.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 11);
        assertEquals("配音报名第1位。", comment(10).getContent());
        // The second pull starts only after the first refresh has finished. With everything
        // loaded, it yields the "没有更多评论" toast.
        AppTesting.waitFor(() -> !pull.isRefreshing());
        pull(pull, true);
        AppTesting.waitFor(() -> "没有更多评论".equals(toast()));

        shadowOf(page).clearNextStartedActivities();
        // Converts child 0 of group 0 into a flat list position so a reply row can be clicked.
        // That click opens the thread with commentId 211 and replayId 212.
        long packed = ExpandableListView.getPackedPositionForChild(0, 0);
        int flat = list.getFlatListPosition(packed);
        list.performItemClick(null, flat, 0);
        Intent reply = shadowOf(page).getNextStartedActivity();
        assertEquals(BookCommentActivity2.class.getName(), reply.getComponent().getClassName());
        assertEquals(211, reply.getIntExtra("commentId", 0));
        assertEquals(212, reply.getIntExtra("replayId", 0));
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), 0);
        Intent thread = shadowOf(page).getNextStartedActivity();
        assertEquals(210, thread.getIntExtra("commentId", 0));
        // A tap on a comment itself passes replayId -1.
        assertEquals(-1, thread.getIntExtra("replayId", 0));
        assertEquals("小编", thread.getStringExtra("nickName"));
    }

    @Test
    public void commentsSentInARowAllShowPageByPage() throws Exception {
        signUp();
        for (int i = 1; i <= 11; i++) {
            final String text = "连发" + i;
            // Eleven comments are sent through the API in a row, so event 1 needs a second page to
            // show them all.
            send(c -> HttpHelper.addEventComment(1, text, c));
        }
        open(1);
        assertEquals("连发11", comment(0).getContent());
        // The first page ends with the second sent; the next page (older than it) starts with the first.
        list.setSelection(list.getCount() - 1);
        AppTesting.waitFor(() -> true);
        pull(page.findViewById(R.id.underword_details_listview), true);
        AppTesting.waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 10);
        assertEquals("连发1", comment(10).getContent());
    }

    @Test
    public void likeAndUnlikeNeedALoginAndReachTheServer() throws Exception {
        open(1);
        TextView like = (TextView) page.findViewById(R.id.tv_zan);
        // Logged out, the like button shows the login prompt. After sign-up, each tap flips
        // has_liked on the server.
        like.performClick();
        assertAsked(R.string.label_register_or_login).dismiss();
        signUp();
        like.performClick();
        AppTesting.waitFor(() -> fetch(1).isHas_liked());
        like.performClick();
        AppTesting.waitFor(() -> !fetch(1).isHas_liked());
    }

    @Test
    public void aCommentIsSentOnlyWhenLoggedIn() throws Exception {
        open(1);
        page.findViewById(R.id.tv_comment).performClick();
        EditText input = (EditText) page.findViewById(R.id.et_comment);
        // An empty comment is refused with a toast before the login check is reached.
        page.findViewById(R.id.btn_commit).performClick();
        assertEquals(page.getString(R.string.dialog_message_talk_space), toast());
        // The time suffix keeps the text unique, so it cannot match a comment already on event 1.
        final String text = "好听 " + System.nanoTime();
        input.setText(text);
        page.findViewById(R.id.btn_commit).performClick();
        assertAsked(R.string.label_register_or_login).dismiss();
        settle();
        // The logged-out attempt must not have stored the comment.
        for (CommentsTo c : fetch(1).getComments()) {
            assertFalse(text.equals(c.getContent()));
        }
        signUp();
        // After sign-up, the text still in the box is sent, appears as the first group, and is the
        // newest on the server.
        page.findViewById(R.id.btn_commit).performClick();
        AppTesting.waitFor(() -> text.equals(comment(0).getContent()));
        assertEquals(page.getString(R.string.label_comment_success), toast());
        assertEquals(text, fetch(1).getComments().get(0).getContent());
    }

    @Test
    public void eventAudioPlaysThroughThePlayerServiceAfterTheMobileDataPrompt() throws Exception {
        // A connected mobile network makes the page ask before streaming.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        // Sets the type name by reflection, so getTypeName() reports "MOBILE".
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(mobile);
        // Binds the player service directly so its playing state can be read.
        final IPlayerService service = IPlayerService.Stub.asInterface(playerService().onBind(null));
        String audio = AppTesting.SERVER.url() + "/audio/event-1.wav";
        // Registers the audio URL with the media player shadow, with a 20000 ms duration and no
        // preparation delay, so it can prepare and play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(20000, 0));
        open(1);
        View play = page.findViewById(R.id.iv_play);
        play.performClick();
        assertAsked(R.string.label_online_play);
        confirm();
        AppTesting.waitFor(() -> service.isPlaying());
        assertEquals(audio, PlayerService.eventUrl);
        assertTrue(play.isSelected());
        // A second tap asks again, and confirming stops playback and clears the button's selected
        // state.
        play.performClick();
        assertAsked(R.string.label_online_play);
        confirm();
        assertFalse(service.isPlaying());
        assertFalse(play.isSelected());
    }
}
