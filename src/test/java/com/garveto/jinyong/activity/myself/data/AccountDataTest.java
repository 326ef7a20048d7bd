/*
 * Checks the account data screens under Robolectric: history, bookmarks, favourites, my comments,
 * purchased books and trading records. Each test either seeds the test server through
 * AppTesting.call with JSON bodies or logs into an account the server already holds. It then
 * starts the screen, waits until its list fills, and reads rows and the intent a tap starts. Where
 * a screen allows deleting, the test deletes through the screen and checks the server afterwards.
 * DataTesting.click returns the clicked row's view, so a row's text can be read and its started
 * activity taken in one step.
 */
package com.garveto.jinyong.activity.myself.data;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.garveto.jinyong.AppTesting;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.listenlibrary.BookDetailsActivity;
import com.garveto.jinyong.activity.listenlibrary.PlayerActivity4;
import com.garveto.jinyong.activity.underworld.UnderwordDetailsActivity;
import com.garveto.jinyong.dao.Favorite;
import com.garveto.jinyong.to.MyBookCommentsTo;
import com.garveto.jinyong.to.MyEventCommentsTo;
import com.garveto.jinyong.to.MyReplyCommentsTo;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.garveto.jinyong.AppTesting.*;
import static com.garveto.jinyong.activity.myself.data.DataTesting.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountDataTest {

    @Test
    public void historyShowsTheServersProgressResumesTheSectionAndDeletesOnLongPress() throws Exception {
        signUp();
        // Progress is posted for book 1 at section 103, 25 seconds in.
        AppTesting.call("POST", "/api/v2/books/1/history", new JSONObject().put("section_id", 103).put("offset", 25));
        HistoryActivity activity = start(HistoryActivity.class);
        final ListView list = (ListView) activity.findViewById(R.id.hostory_listview);
        AppTesting.waitFor(() -> rows(list) == 1);

        // Two header rows, then the book: 30 + 30 + 25 of 140 seconds heard.
        View row = click(list, 2);
        assertEquals("秋水剑录（上）", text(row, R.id.book_title));
        // 85 of 140 seconds is 0.60714, shown as a percentage with two decimals.
        assertEquals("60.71%", text(row, R.id.book_play_progress));
        Intent player = next(activity);
        assertEquals(PlayerActivity4.class.getName(), player.getComponent().getClassName());
        // The player must resume rather than restart, so the action is "start" with the saved
        // offset. Position 2 is where the test expects section 103 in the book.
        assertEquals("start", player.getStringExtra("action"));
        assertEquals(25, player.getIntExtra("offset", -1));
        assertEquals(2, player.getIntExtra("position", -1));
        assertEquals(1, player.getIntExtra("bookid", -1));
        assertEquals("秋水剑录（上）", player.getStringExtra("book_title"));

        // Long-pressing the same row asks for confirmation. After confirming, the entry must be
        // gone first on the server and then from the list.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 2, 0);
        confirm();
        AppTesting.waitFor(() -> new JSONObject(AppTesting.call("GET", "/api/v2/account/history", null))
                .getJSONArray("histories").length() == 0);
        AppTesting.waitFor(() -> rows(list) == 0);
    }

    @Test
    public void bookmarksGroupByBookAndATapPlaysFromTheBookmark() throws Exception {
        signUp();
        // Two bookmarks in the same book are posted, the later section first. The screen groups
        // them into a single row for the book.
        AppTesting.call("POST", "/api/v2/bookmarks", new JSONObject().put("section_id", 103).put("offset", 12));
        AppTesting.call("POST", "/api/v2/bookmarks", new JSONObject().put("section_id", 101).put("offset", 5));
        BookmarkActivity activity = start(BookmarkActivity.class);
        final ListView books = ((PullToRefreshListView) activity.findViewById(R.id.ptrlv_book_mark)).getRefreshableView();
        AppTesting.waitFor(() -> rows(books) == 1);

        // The single book is expected at position 1 of the refreshable list.
        View row = click(books, 1);
        assertEquals("秋水剑录（上）", text(row, R.id.book_title));
        assertEquals("2个书签", text(row, R.id.bookmark_count));
        Intent intent = next(activity);
        assertEquals(BookMarkSectionActivity.class.getName(), intent.getComponent().getClassName());
        BookMarkSectionActivity section = start(BookMarkSectionActivity.class, intent);
        ListView marks = (ListView) section.findViewById(R.id.lv_bookmarks);
        assertEquals(2, marks.getAdapter().getCount());
        // The section screen lists section 101 first, although it was bookmarked second. Tapping
        // it plays from that bookmark's offset 5, at position 0.
        assertEquals("第00章 引子", text(click(marks, 0), android.R.id.text1));
        Intent player = next(section);
        assertEquals(PlayerActivity4.class.getName(), player.getComponent().getClassName());
        assertEquals(5, player.getIntExtra("offset", -1));
        assertEquals(0, player.getIntExtra("position", -1));
        assertEquals(1, player.getIntExtra("bookid", -1));
        assertEquals("秋水剑录（上）", player.getStringExtra("book_title"));
    }

    @Test
    public void favouritesLoadThroughTheThreadHandlerAndOpenTheBookOrTheEvent() throws Exception {
        // Logs into an account the server already holds with favourites, so nothing is seeded
        // here.
        logIn("reader01", "secret01");
        FavoriteActivity activity = start(FavoriteActivity.class);
        final ListView list = (ListView) activity.findViewById(R.id.favorite_listview);
        // The first tab shows two book favourites, and the first item's createdAt must match the
        // server's value exactly.
        AppTesting.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("2024-03-05 08:00:00", ((Favorite) list.getAdapter().getItem(0)).createdAt);
        assertEquals("秋水剑录（上）", text(click(list, 0), R.id.book_title));
        Intent book = next(activity);
        assertEquals(BookDetailsActivity.class.getName(), book.getComponent().getClassName());
        assertEquals(1, book.getIntExtra("bookId", -1));

        ((RadioGroup) activity.findViewById(R.id.section_menu)).check(R.id.btn_under_world);
        AppTesting.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("2024-03-07 08:00:00", ((Favorite) list.getAdapter().getItem(0)).createdAt);
        assertEquals("江湖夜话", text(click(list, 0), R.id.event_title));
        Intent event = next(activity);
        assertEquals(UnderwordDetailsActivity.class.getName(), event.getComponent().getClassName());
        UnderwordDetailsActivity page = start(UnderwordDetailsActivity.class, event);
        final ExpandableListView detail = ((PullToRefreshExpandableListView) page
                .findViewById(R.id.underword_details_listview)).getRefreshableView();
        // The event page fills its list header only after loading, so the test waits for a header
        // and renders the last one.
        AppTesting.waitFor(() -> detail.getHeaderViewsCount() > 0);
        View header = detail.getAdapter().getView(detail.getHeaderViewsCount() - 1, null, detail);
        // Prefixing a bar makes the check match the title only as one whole bar-separated text of
        // the header, including when it is the first.
        assertTrue(("|" + texts(header)).contains("|江湖夜话|"));
    }

    @Test
    public void myCommentsAreTypedByReplyToAndDeleteThroughTheirOwnEndpoint() throws Exception {
        signUp();
        // Seeds a book comment, the same account's reply to it, an event comment, and a reply to
        // comment 1, which the server already holds.
        int book = new JSONObject(AppTesting.call("POST", "/api/v2/comments", new JSONObject()
                .put("type", "book").put("id", 1).put("content", "书评甲"))).getInt("id");
        AppTesting.call("POST", "/api/v2/comments/" + book + "/reply", new JSONObject().put("content", "自答"));
        AppTesting.call("POST", "/api/v2/comments", new JSONObject().put("type", "event").put("id", 1).put("content", "活动乙"));
        AppTesting.call("POST", "/api/v2/comments/1/reply", new JSONObject().put("content", "回复丙"));
        MyCommentsActivity activity = start(MyCommentsActivity.class);
        final ExpandableListView list = ((PullToRefreshExpandableListView) activity
                .findViewById(R.id.ptrelv_my_comments)).getRefreshableView();
        AppTesting.waitFor(() -> list.getExpandableListAdapter() != null);

        // Newest first: the reply to editor's comment, the event comment, my own reply, the book comment.
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Replies and comments come back as different classes, and the order of groups must follow
        // the server's newest-first order.
        assertEquals(4, adapter.getGroupCount());
        Class<?>[] kinds = {MyReplyCommentsTo.class, MyEventCommentsTo.class, MyReplyCommentsTo.class, MyBookCommentsTo.class};
        for (int i = 0; i < kinds.length; i++) {
            assertEquals(kinds[i], adapter.getGroup(i).getClass());
        }
        View reply = adapter.getGroupView(0, true, null, list);
        assertEquals("小编", text(reply, R.id.comment_reply_to_nickname));
        assertEquals(":演播很有味道。", text(reply, R.id.comment_book));
        assertEquals("听众来信第一期", text(adapter.getGroupView(1, true, null, list), R.id.comment_book));
        assertEquals("秋水剑录", text(adapter.getGroupView(3, true, null, list), R.id.comment_book));
        // The account's own reply under the book comment must appear as that group's single child,
        // labelled as written by the user.
        assertEquals(1, adapter.getChildrenCount(3));
        assertEquals("我", text(adapter.getChildView(3, 0, true, null, list), R.id.replay_tv_id1));

        // A reply goes to /replies/{id}, a comment to /comments/{id}: the server refuses the other.
        deleteGroup(list, 0);
        AppTesting.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 3);
        // After group 0 is gone, the groups are the event comment, the own reply and the book
        // comment. Deleting the book comment at index 2 also removes its reply, leaving only the
        // event comment.
        deleteGroup(list, 2);
        AppTesting.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        JSONArray left = new JSONObject(AppTesting.call("GET", "/api/v2/account/comments", null)).getJSONArray("comments");
        assertEquals(1, left.length());
        assertEquals("活动乙", left.getJSONObject(0).getString("content"));
    }

    private static void deleteGroup(ExpandableListView list, int group) {
        // The group position is turned into a flat position, which counts header rows, before the
        // click. The click opens a dialog whose delete button is then pressed.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        list.performItemClick(null, flat, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_delete).performClick();
    }

    @Test
    public void purchasedBooksOpenTheBookAndRecordsListPurchasesAndRecharges() throws Exception {
        String name = signUp();
        // The server credits 30 to the account, and buying book 3 then costs 15 of it.
        AppTesting.SERVER.credit(name, 30);
        AppTesting.call("POST", "/api/v2/account/buy", new JSONObject().put("product_type", "book").put("product_id", 3));
        PurchasedBookActivity purchased = start(PurchasedBookActivity.class);
        final ListView books = ((PullToRefreshListView) purchased.findViewById(R.id.purchased_listview)).getRefreshableView();
        AppTesting.waitFor(() -> rows(books) == 1);
        click(books, 1);
        Intent intent = next(purchased);
        assertEquals(BookDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // Tapping the purchase opens the book details, passing the book's id and title.
        assertEquals(3, intent.getIntExtra("bookId", -1));
        assertEquals("白马寒江", intent.getStringExtra("title"));

        TradingRecordActivity records = start(TradingRecordActivity.class);
        final ListView list = ((PullToRefreshListView) records.findViewById(R.id.record_listview)).getRefreshableView();
        AppTesting.waitFor(() -> rows(list) == 1);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("白马寒江", text(row, R.id.tv_book));
        assertEquals("-15朗币", text(row, R.id.tv_expenses));
        ((RadioGroup) records.findViewById(R.id.record_menu)).check(R.id.btn_recharge_records);
        AppTesting.waitFor(() -> rows(list) == 1
                && "+30朗币".equals(text(list.getAdapter().getView(1, null, list), R.id.tv_expenses)));
        assertEquals("credit", text(list.getAdapter().getView(1, null, list), R.id.tv_book));
    }
}
