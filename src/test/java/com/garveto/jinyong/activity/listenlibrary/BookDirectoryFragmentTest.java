/*
 * Tests the shelf's expandable bundle list inside MainActivity. openShelf opens the listen-library
 * tab and waits for three groups. groups reduces the list to the first letter of each group title,
 * so filter results compare as a short string. filter clicks the search icon, clicks the popup
 * tags whose text matches the given labels, and confirms. The other tests touch the side IndexView
 * and open a book from an expanded group's grid; main and list are set only by openShelf, so each
 * test calls it first.
 */
package com.garveto.jinyong.activity.listenlibrary;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.garveto.jinyong.AppTesting;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.MainActivity;
import com.garveto.jinyong.to.CollectionsTo;
import com.garveto.jinyong.view.IndexView;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.garveto.jinyong.AppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookDirectoryFragmentTest {
    private MainActivity main;
    private ExpandableListView list;

    private void openShelf() throws Exception {
        main = start(MainActivity.class);
        main.findViewById(R.id.radio_listenlibrary).performClick();
        list = ((PullToRefreshExpandableListView) main.findViewById(R.id.book_list)).getRefreshableView();
        AppTesting.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 3);
    }

    private String groups() {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            // One char per group: three groups whose titles start with B, J and Q give "BJQ".
            titles.append(((CollectionsTo) list.getExpandableListAdapter().getGroup(i)).getTitle().charAt(0));
        }
        return titles.toString();
    }

    private void filter(String... labels) throws Exception {
        main.findViewById(R.id.img_search).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Both tag rows of the popup are scanned, so a label matches in whichever row it sits. A
        // label found in neither row is simply not clicked.
        for (int id : new int[]{R.id.version_layout, R.id.form_layout}) {
            ViewGroup tags = (ViewGroup) pop.findViewById(id);
            for (int i = 0; i < tags.getChildCount(); i++) {
                if (java.util.Arrays.asList(labels).contains(((TextView) tags.getChildAt(i)).getText().toString())) {
                    tags.getChildAt(i).performClick();
                }
            }
        }
        pop.findViewById(R.id.directory_pop_btn).performClick();
        AppTesting.waitFor(() -> true);
    }

    @Test
    public void labelFilterKeepsTheMatchingBundles() throws Exception {
        openShelf();
        assertEquals("BJQ", groups());
        filter("粤语");
        assertEquals("BJ", groups());
        // Index 1 is the J group once only B and J remain.
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(1));
        filter("粤语", "广播剧");
        assertEquals("J", groups());
        filter("评书");
        assertEquals("BQ", groups());
    }

    @Test
    public void indexJumpShowsTheLetterAndSelectsItsGroup() throws Exception {
        openShelf();
        IndexView index = (IndexView) main.findViewById(R.id.book_navigation);
        AppTesting.waitFor(() -> index.words.size() == 3 && index.getHeight() > 0);
        // Two and a half thirds of the bar's height is the middle of the third of three equal
        // slots. For a height of 300 px, y is 250, which falls in slot 2 (200 to 300) and picks
        // the third word, Q.
        float y = index.getHeight() * 2.5f / 3;
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        TextView letter = (TextView) main.findViewById(R.id.navigation_text);
        assertEquals("Q", letter.getText().toString());
        assertEquals(View.VISIBLE, letter.getVisibility());
        AppTesting.waitFor(() -> true);
        // The list selection moves to the picked letter's group, index 2.
        assertEquals(2, ExpandableListView.getPackedPositionGroup(list.getSelectedPosition()));
        // fewer words after a refresh: the bar is laid out again in two slots
        index.words.remove(2);
        index.notifyDataSetChanged();
        AppTesting.waitFor(() -> true);
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
        // The same y now lands in the second of two slots: at 300 px high, 250 lies past the 150
        // boundary, so the second word, J, is shown.
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        assertEquals("J", letter.getText().toString());
    }

    /**
     * A tall screen lets the expanded group's rows be laid out, since the loop below sees only
     * rows the list has created.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void aBookInACollectionsGridOpensItsPage() throws Exception {
        openShelf();
        list.expandGroup(1);
        AppTesting.waitFor(() -> true);
        GridView grid = null;
        // Searches the laid-out rows for the grid holding two books; if more than one matches, the
        // last one wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.gv_book_more);
            if (row != null && ((GridView) row).getCount() == 2) {
                grid = (GridView) row;
            }
        }
        View cell = grid.getChildAt(1);
        assertEquals("大漠驼铃", text(cell, R.id.book_title));
        cell.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BookDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(6, intent.getIntExtra("bookId", 0));
        // The title extra is the group's title, not the book title shown in the cell.
        assertEquals("J·江湖系列", intent.getStringExtra("title"));
    }
}
