/*
 * Tests the sheet MoreActivity shows. openFromTheBookPage loads BookDetailsActivity for book 1,
 * clicks its share button and starts the sheet from the intent that click produced, so the sheet
 * gets exactly the book page's extras. Each test reopens it this way after an action has finished
 * it, and share clicks a grid item, then waits for the sheet to finish.
 */
package com.garveto.jinyong.activity.listenlibrary;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.garveto.jinyong.AppTesting;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.myself.AddFeedbackActivity;
import com.garveto.jinyong.activity.myself.data.BookmarkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.garveto.jinyong.AppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {
    private BookDetailsActivity book;
    private MoreActivity sheet;

    /** The sheet as the book page's share button opens it. */
    private void openFromTheBookPage() throws Exception {
        Intent intent = new Intent().putExtra("bookId", 1).putExtra("title", "书");
        book = start(BookDetailsActivity.class, intent);
        final ViewPager pager = (ViewPager) book.findViewById(R.id.book_details_viewpager);
        // The share button is clicked only once the details pager has its two pages.
        AppTesting.waitFor(() -> pager.getAdapter().getCount() == 2);
        book.findViewById(R.id.book_details_share).performClick();
        sheet = start(MoreActivity.class, shadowOf(book).getNextStartedActivity());
    }

    private void share(int position) throws Exception {
        GridView grid = (GridView) sheet.findViewById(R.id.gv_play_more);
        grid.performItemClick(grid.getChildAt(position), position, position);
        AppTesting.waitFor(() -> sheet.isFinishing());
    }

    @Test
    public void sharingReportsTheStandInsFailureAndCloses() throws Exception {
        openFromTheBookPage();
        GridView grid = (GridView) sheet.findViewById(R.id.gv_play_more);
        assertEquals(6, grid.getAdapter().getCount());
        share(1);
        // The sheet has already finished inside share, so the failure shows only as a toast, and a
        // new sheet is needed for the second target.
        assertTrue(toast().startsWith("分享失败"));
        openFromTheBookPage();
        share(5);
        assertTrue(toast().startsWith("分享失败"));
    }

    @Test
    public void bookmarksAndComplaintNeedALogin() throws Exception {
        openFromTheBookPage();
        sheet.findViewById(R.id.tv_bookmark_list).performClick();
        // Logged out, the bookmark button closes the sheet, and a login prompt appears instead of
        // the bookmark list.
        assertTrue(sheet.isFinishing());
        assertEquals(book.getString(R.string.label_register_or_login),
                dialog());
        signUp();
        // signUp leaves a logged-in account; a fresh sheet is opened because the previous one
        // finished.
        openFromTheBookPage();
        sheet.findViewById(R.id.tv_bookmark_list).performClick();
        assertEquals(BookmarkActivity.class.getName(), shadowOf(sheet).getNextStartedActivity().getComponent().getClassName());
        openFromTheBookPage();
        sheet.findViewById(R.id.tv_complain).performClick();
        assertEquals(AddFeedbackActivity.class.getName(), shadowOf(sheet).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLivePlayersSheetOpensTheBookPage() throws Exception {
        // Started directly from an intent rather than from the book page. The detail button passes
        // bookId on and turns the bookTitle extra into the title extra.
        Intent intent = new Intent().putExtra("tag", 2).putExtra("bookId", 3).putExtra("bookTitle", "白马寒江")
                .putExtra("massage", "白马寒江").putExtra("sectionId", 0);
        sheet = start(MoreActivity.class, intent);
        sheet.findViewById(R.id.tv_book_detail).performClick();
        Intent page = shadowOf(sheet).getNextStartedActivity();
        assertEquals(BookDetailsActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(3, page.getIntExtra("bookId", 0));
        assertEquals("白马寒江", page.getStringExtra("title"));
    }
}
