/*
 * Tests the book details screen against the test server: details and comments, free, paid and
 * bought sections, the listen button with and without history, buying the whole book, posting and
 * paging comments, and share. open starts the screen for a book id and waits until the pager has
 * two pages and the title view exists. sections switches to the section tab and waits for more
 * than three drawn children. Coins are added and read through AppTesting.SERVER, so each purchase
 * is checked against the balance the server reports.
 */
package com.garveto.jinyong.activity.listenlibrary;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garveto.jinyong.AppTesting;
import com.garveto.jinyong.R;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.to.CommentsTo;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.garveto.jinyong.AppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class BookDetailsActivityTest {
    private BookDetailsActivity page;

    private void open(int bookId) throws Exception {
        Intent intent = new Intent().putExtra("bookId", bookId).putExtra("title", "书");
        page = start(BookDetailsActivity.class, intent);
        final ViewPager pager = (ViewPager) page.findViewById(R.id.book_details_viewpager);
        AppTesting.waitFor(() -> pager.getAdapter().getCount() == 2 && page.findViewById(R.id.book_title) != null);
    }

    private ExpandableListView comments() {
        return ((PullToRefreshExpandableListView) page.findViewById(R.id.book_detials_pager_pull_listview)).getRefreshableView();
    }

    private ListView sections() throws Exception {
        page.findViewById(R.id.book_details_group_btn2).performClick();
        final ListView list = ((PullToRefreshListView) page.findViewById(R.id.book_detials_pager_listview)).getRefreshableView();
        // The tests tap children 3 and 4, so the wait makes sure those children are laid out.
        AppTesting.waitFor(() -> list.getChildCount() > 3);
        return list;
    }

    private static void tap(ListView list, int position) {
        // Turns an adapter position into a child index by subtracting the first visible position,
        // so the tap still hits the right row after scrolling.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
    }

    private Intent started() {
        // Takes the next started intent. Null means the tap started nothing.
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void detailsAndCommentsShow() throws Exception {
        open(1);
        assertEquals("秋水剑录（上）", text(page, R.id.book_title));
        assertEquals("陈一鸣", text(page, R.id.book_broadcast));
        ExpandableListView list = comments();
        // The last group is the oldest comment, which is checked by content and then opened. Its
        // flat position also counts the header rows and any expanded children before it.
        int last = list.getExpandableListAdapter().getGroupCount() - 1;
        CommentsTo seeded = (CommentsTo) list.getExpandableListAdapter().getGroup(last);
        assertEquals("演播很有味道。", seeded.getContent());
        tap(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(last)));
        Intent thread = started();
        assertEquals(BookCommentActivity2.class.getName(), thread.getComponent().getClassName());
        assertEquals(1, thread.getIntExtra("commentId", 0));
    }

    @Test
    public void aFreeSectionPlaysAndAPaidOneIsRefusedUntilBought() throws Exception {
        open(1);
        ListView list = sections();
        // List position 3 is a free section and reaches the player as section index 1.
        tap(list, 3);
        Intent play = started();
        assertEquals(PlayerActivity4.class.getName(), play.getComponent().getClassName());
        assertEquals("start", play.getStringExtra("action"));
        assertEquals(1, play.getIntExtra("position", -1));
        assertEquals(1, play.getIntExtra("bookid", 0));
        // Position 4 is a paid section. Nothing starts, and the buy dialog names its price of 5.
        // Confirming while logged out leads to the login dialog.
        tap(list, 4);
        assertNull(started());
        assertEquals(page.getString(R.string.dialog_buy_section, 5), dialog());
        confirm();
        assertEquals(page.getString(R.string.label_register_or_login), dialog());

        String name = signUp();
        // Three coins are below the price of 5. The purchase fails, the balance stays 3, and the
        // section still asks to be bought.
        AppTesting.SERVER.credit(name, 3);
        tap(list, 4);
        confirm();
        awaitToast();
        assertEquals(3, AppTesting.SERVER.balance(name));
        tap(list, 4);
        assertNull(started());
        assertEquals(page.getString(R.string.dialog_buy_section, 5), dialog());
    }

    @Test
    public void aBoughtSectionPlays() throws Exception {
        String name = signUp();
        // Exactly 5 coins pay for the section and leave 0. The row's price view then hides, and
        // the next tap plays.
        AppTesting.SERVER.credit(name, 5);
        open(2);
        tap(sections(), 3);
        confirm();
        AppTesting.waitFor(() -> page.getString(R.string.label_buy_success).equals(toast()));
        assertEquals(0, AppTesting.SERVER.balance(name));
        // sections() clicks the tab again and re-reads the list on every poll, so the check sees
        // the rebuilt row.
        AppTesting.waitFor(() -> sections().getChildAt(3).findViewById(R.id.section_price).getVisibility() != View.VISIBLE);
        tap(sections(), 3);
        Intent play = started();
        assertEquals(PlayerActivity4.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("position", -1));
    }

    @Test
    public void listenStartsAtTheFirstSectionOrResumesFromHistory() throws Exception {
        // Logged out, listening starts at section 0, offset 0.
        open(1);
        page.findViewById(R.id.book_details_tv_audition).performClick();
        Intent play = started();
        assertEquals(0, play.getIntExtra("position", -1));
        assertEquals(0, play.getIntExtra("offset", -1));

        signUp();
        page.findViewById(R.id.book_details_tv_audition).performClick();
        // Logged in, the start is polled for rather than read at once. With no history it is still
        // section 0.
        AppTesting.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(0, started().getIntExtra("position", -1));
        // History for book 1 at section 102, offset 12, makes listening resume at section index 1
        // with offset 12.
        send(c -> HttpHelper.updateHistory(1, 102, 12, c));
        page.findViewById(R.id.book_details_tv_audition).performClick();
        AppTesting.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        play = started();
        assertEquals(PlayerActivity4.class.getName(), play.getComponent().getClassName());
        assertEquals("start", play.getStringExtra("action"));
        assertEquals(1, play.getIntExtra("position", -1));
        assertEquals(12, play.getIntExtra("offset", -1));
    }

    @Test
    public void buyingTheBookNeedsEnoughCoins() throws Exception {
        String name = signUp();
        // Nine coins fall short of the price shown as 10, so the balance stays 9 and the button
        // still offers to buy. One more coin makes exactly 10, after which the button is disabled
        // and the balance is 0.
        AppTesting.SERVER.credit(name, 9);
        open(4);
        TextView buy = (TextView) page.findViewById(R.id.book_details_rl_bottom_menu).findViewById(R.id.book_details_tv_buy);
        buy.performClick();
        assertEquals(page.getString(R.string.dialog_buy_book, "10"), dialog());
        confirm();
        awaitToast();
        assertEquals(9, AppTesting.SERVER.balance(name));
        assertEquals(page.getString(R.string.buys), buy.getText().toString());
        AppTesting.SERVER.credit(name, 1);
        buy.performClick();
        confirm();
        AppTesting.waitFor(() -> page.getString(R.string.label_buy_success).equals(toast()));
        assertFalse(buy.isEnabled());
        assertEquals(0, AppTesting.SERVER.balance(name));
    }

    @Test
    public void commentingNeedsALoginThenPostsAndShows() throws Exception {
        open(3);
        // The first commit is made logged out and only shows the alert. The text stays in the
        // field, so after sign-up the same commit posts it.
        page.findViewById(R.id.tv_directory_send_comment).performClick();
        ((TextView) page.findViewById(R.id.et_comment)).setText("好书");
        page.findViewById(R.id.btn_commit).performClick();
        assertEquals(page.getString(R.string.label_register_or_login), text(page, R.id.text_alert));
        final int before = comments().getExpandableListAdapter().getGroupCount();
        signUp();
        page.findViewById(R.id.btn_commit).performClick();
        AppTesting.waitFor(() -> comments().getExpandableListAdapter().getGroupCount() == before + 1);
        // The new comment appears as group 0, so the list shows the newest first.
        assertEquals("好书", ((CommentsTo) comments().getExpandableListAdapter().getGroup(0)).getContent());
    }

    @Test
    public void moreCommentsLoadByPaging() throws Exception {
        signUp();
        send(c -> HttpHelper.addBookComment(6, "最早的一条", c));
        // Waiting over a second before adding the ten newer comments makes the first one older
        // than all of them, so it falls outside the first page of ten.
        Thread.sleep(1100);
        for (int i = 0; i < 10; i++) {
            send(c -> HttpHelper.addBookComment(6, "评论", c));
        }
        open(6);
        assertEquals(10, comments().getExpandableListAdapter().getGroupCount());
        PullToRefreshExpandableListView pull = (PullToRefreshExpandableListView) page.findViewById(R.id.book_detials_pager_pull_listview);
        // Scrolling to the last row before the pull-up brings the next page, which must add the
        // older comment.
        comments().setSelection(comments().getCount() - 1);
        AppTesting.waitFor(() -> true);
        pull(pull, true);
        AppTesting.waitFor(() -> comments().getExpandableListAdapter().getGroupCount() > 10);
    }

    @Test
    public void shareOpensTheSheetWithTheBookAndAFreeSection() throws Exception {
        open(1);
        page.findViewById(R.id.book_details_share).performClick();
        Intent more = started();
        assertEquals(MoreActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(1, more.getIntExtra("tag", 0));
        assertEquals(1, more.getIntExtra("bookId", 0));
        // The share sheet gets tag 1, the book id and 102, a free section of book 1.
        assertEquals(102, more.getIntExtra("sectionId", 0));
    }
}
