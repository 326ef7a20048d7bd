/*
 * Checks the topic page reached from the main screen's topic grid, and the bundle page. Each test
 * starts the activity from an intent, waits for its pull-to-refresh list to fill, checks the rows
 * and then taps them. The helper tap turns each started intent into one string, so each expected
 * destination is checked by a single assertion.
 */
package com.garveto.jinyong.activity.discovery;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garveto.jinyong.AppTesting;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.garveto.jinyong.AppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopicAndBundleTest {

    /**
     * Returns the inner ListView of the page's pull-to-refresh list only after rows reports at
     * least one row, so later child lookups never see an empty list.
     */
    static ListView list(android.app.Activity page) throws Exception {
        final ListView list = ((PullToRefreshListView) page.findViewById(R.id.ptrelv_my_editors_picks)).getRefreshableView();
        AppTesting.waitFor(() -> rows(list) > 0);
        return list;
    }

    static String tap(android.app.Activity page, ListView list, int row) {
        // Rows are counted after the list's header views, so row 0 is the first content row. The
        // same number is used as the child index, which matches only while the list is not
        // scrolled.
        int position = list.getHeaderViewsCount() + row;
        list.performItemClick(list.getChildAt(position), position, 0);
        Intent intent = shadowOf(page).getNextStartedActivity();
        // Builds "ShortName title id". The regex keeps only the part after the last dot. bookId
        // plus bundleId gives whichever one was set, because the other defaults to 0. For example,
        // a book intent with bookId 1 yields "BookDetailsActivity", its title and "1".
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + intent.getStringExtra("title")
                + " " + (intent.getIntExtra("bookId", 0) + intent.getIntExtra("bundleId", 0));
    }

    @Test
    public void topicPageShowsItsContentsAndOpensTheBookOrBundle() throws Exception {
        MainActivity main = start(MainActivity.class);
        final GridView topics = (GridView) main.findViewById(R.id.dg2);
        AppTesting.waitFor(() -> topics.getChildCount() == 2);
        // Drops intents started earlier, so the next one read is the one from this click.
        shadowOf(main).clearNextStartedActivities();
        topics.getChildAt(0).findViewById(R.id.ll_editor_picks).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("id", 0));
        TopicActivity page = start(TopicActivity.class, intent);
        TextView title = (TextView) page.findViewById(R.id.text_title);
        assertEquals("编辑推荐", title.getText().toString());
        assertEquals(page.getResources().getColor(R.color.font_0), title.getCurrentTextColor());
        ListView list = list(page);
        assertEquals(2, rows(list));
        ViewGroup first = (ViewGroup) list.getChildAt(list.getHeaderViewsCount());
        assertEquals("秋夜听剑，正当其时。", text(first, R.id.book_editor_recommend));
        assertEquals("BookDetailsActivity 秋水剑录（上） 1", tap(page, list, 0));
        assertEquals("BundleActivity 江湖短篇集 4", tap(page, list, 1));
    }

    @Test
    public void bundlePageShowsItsBooksAndOpensTheBookPage() throws Exception {
        BundleActivity page = start(BundleActivity.class, new Intent().putExtra("bundleId", 1).putExtra("title", "秋水剑录"));
        ListView list = list(page);
        assertEquals(2, rows(list));
        assertEquals("BookDetailsActivity 秋水剑录（下） 2", tap(page, list, 1));
    }
}
