package com.garveto.jinyong.activity.listenlibrary;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.garveto.jinyong.AppTesting;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.myself.AddFeedbackActivity;
import com.garveto.jinyong.activity.myself.data.BookmarkActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {
    @BeforeClass
    public static void server() {
        AppTesting.SERVER.url();
    }

    @Before
    public void loggedOut() {
        ListenTesting.logOut();
    }

    private BookDetailsActivity book;
    private MoreActivity sheet;

    /** The sheet as the book page's share button opens it. */
    private void openFromTheBookPage() throws Exception {
        Intent intent = new Intent().putExtra("bookId", 1).putExtra("title", "书");
        book = Robolectric.buildActivity(BookDetailsActivity.class, intent).setup().get();
        final ViewPager pager = (ViewPager) book.findViewById(R.id.book_details_viewpager);
        AppTesting.waitFor(() -> pager.getAdapter().getCount() == 2);
        book.findViewById(R.id.book_details_share).performClick();
        sheet = Robolectric.buildActivity(MoreActivity.class, shadowOf(book).getNextStartedActivity()).setup().get();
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
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("分享失败"));
        openFromTheBookPage();
        share(5);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("分享失败"));
    }

    @Test
    public void bookmarksAndComplaintNeedALogin() throws Exception {
        openFromTheBookPage();
        sheet.findViewById(R.id.tv_bookmark_list).performClick();
        assertTrue(sheet.isFinishing());
        assertEquals(book.getString(R.string.label_register_or_login),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_message)).getText().toString());
        ListenTesting.signUp(0);
        openFromTheBookPage();
        sheet.findViewById(R.id.tv_bookmark_list).performClick();
        assertEquals(BookmarkActivity.class.getName(), shadowOf(sheet).getNextStartedActivity().getComponent().getClassName());
        openFromTheBookPage();
        sheet.findViewById(R.id.tv_complain).performClick();
        assertEquals(AddFeedbackActivity.class.getName(), shadowOf(sheet).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLivePlayersSheetOpensTheBookPage() throws Exception {
        Intent intent = new Intent().putExtra("tag", 2).putExtra("bookId", 3).putExtra("bookTitle", "白马寒江")
                .putExtra("massage", "白马寒江").putExtra("sectionId", 0);
        sheet = Robolectric.buildActivity(MoreActivity.class, intent).setup().get();
        sheet.findViewById(R.id.tv_book_detail).performClick();
        Intent page = shadowOf(sheet).getNextStartedActivity();
        assertEquals(BookDetailsActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(3, page.getIntExtra("bookId", 0));
        assertEquals("白马寒江", page.getStringExtra("title"));
    }
}
