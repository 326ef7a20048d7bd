/*
 * Drives the DM book page under Robolectric and checks the intent each tapped row starts. open
 * starts BookDetailsDMActivity for a book id and waits for its section list to lay out rows, and
 * tap clicks one row. The first test expects free rows to start PlayerActivity4, and a locked row
 * and the buy button to start DMProductsActivity. The second test buys a section on the test
 * server before opening the page, so the same row then plays.
 */
package com.garveto.jinyong.activity.listenlibrary;

import android.content.Intent;
import android.widget.ListView;

import com.garveto.jinyong.AppTesting;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.myself.DMProductsActivity;
import com.garveto.jinyong.helper.HttpHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.garveto.jinyong.AppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The DM book page: free and bought sections play, locked ones and the buy button lead to the DM products. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class BookDetailsDmTest {
    private BookDetailsDMActivity page;
    private ListView list;

    /**
     * Must run before tap, which reads page and list. The wait makes rows 0 to 5 exist, since tap
     * reaches them through getChildAt, which only covers laid-out rows.
     */
    private void open(int bookId) throws Exception {
        Intent intent = new Intent().putExtra("bookId", bookId).putExtra("title", "书");
        page = start(BookDetailsDMActivity.class, intent);
        list = ((PullToRefreshListView) page.findViewById(R.id.book_section_list)).getRefreshableView();
        AppTesting.waitFor(() -> list.getChildCount() > 5);
    }

    private Intent tap(int position) {
        // getNextStartedActivity removes the intent it returns, so each tap reads only what its
        // own click started.
        list.performItemClick(list.getChildAt(position), position, 0);
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void freeSectionsPlayAndLockedOnesLeadToTheProducts() throws Exception {
        open(3);
        assertEquals("白马寒江", text(list, R.id.book_title));
        // List row 4 starts section index 1 and, in the second test, row 5 starts index 2: section
        // positions sit three below list positions.
        Intent play = tap(4);
        assertEquals(PlayerActivity4.class.getName(), play.getComponent().getClassName());
        assertEquals("start", play.getStringExtra("action"));
        assertEquals(1, play.getIntExtra("position", -1));
        assertEquals(3, play.getIntExtra("bookid", 0));
        assertEquals(DMProductsActivity.class.getName(), tap(5).getComponent().getClassName());
        list.findViewById(R.id.book_details_tv_buy).performClick();
        assertEquals(DMProductsActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBoughtSectionPlays() throws Exception {
        String name = signUp();
        // The account gets 6 and the buy must leave 0, which confirms the purchase went through
        // before the page is opened.
        AppTesting.SERVER.credit(name, 6);
        send(c -> HttpHelper.buy2("section", 303, c));
        assertEquals(0, AppTesting.SERVER.balance(name));
        open(3);
        Intent play = tap(5);
        assertEquals(PlayerActivity4.class.getName(), play.getComponent().getClassName());
        assertEquals(2, play.getIntExtra("position", -1));
    }
}
