/*
 * Checks two screens. BookImageActivity is started with a title and two ImageEntity items parsed
 * from JSON whose urls point at the test server, then paged from the first image to the second.
 * The package screen is reached by clicking the package header inside BookDetailsActivity's list,
 * then checked for its title, price, description and book rows.
 */
package com.garveto.jinyong.activity.listenlibrary;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.garveto.jinyong.AppTesting;
import com.garveto.jinyong.R;
import com.garveto.jinyong.entity.ImageEntity;
import com.garveto.jinyong.to.PackageTo;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static com.garveto.jinyong.AppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The images screen opens from an intent with the extras it reads; the package screen from the book page. */
@RunWith(RobolectricTestRunner.class)
public class BookImageAndPackageActivityTest {
    @Test
    public void bookImagesPageWithACounter() throws Exception {
        String cover = AppTesting.SERVER.url() + "/images/cover/book";
        ImageEntity[] images = new Gson().fromJson("[{\"title\":\"封面\",\"url\":\"" + cover + "1.png\"},"
                + "{\"title\":\"封底\",\"url\":\"" + cover + "2.png\"}]", ImageEntity[].class);
        Intent intent = new Intent().putExtra("title", "秋水剑录").putExtra("images", new ArrayList<>(Arrays.asList(images)));
        BookImageActivity activity = start(BookImageActivity.class, intent);
        assertEquals("秋水剑录", text(activity, R.id.text_title));
        assertEquals("封面", text(activity, R.id.book_image_title));
        // The counter is the current index plus one over the image count, so the first of two
        // reads 1/2.
        assertEquals("1/2", text(activity, R.id.book_image_position));
        ((ViewPager) activity.findViewById(R.id.book_image_viewpager)).setCurrentItem(1);
        // Paging updates both the caption and the counter.
        assertEquals("封底", text(activity, R.id.book_image_title));
        assertEquals("2/2", text(activity, R.id.book_image_position));
        activity.findViewById(R.id.img_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theBookPagesPackageHeaderOpensThePackageWithItsBooks() throws Exception {
        BookDetailsActivity page = start(BookDetailsActivity.class, new Intent().putExtra("bookId", 1).putExtra("title", "书"));
        // The list is looked up and cast only once it can be found.
        AppTesting.waitFor(() -> page.findViewById(R.id.book_detials_pager_pull_listview) != null);
        ListView comments = ((PullToRefreshExpandableListView) page.findViewById(R.id.book_detials_pager_pull_listview)).getRefreshableView();
        // headers: the book, its synopsis, a blank one, then the book's package
        comments.getAdapter().getView(3, null, comments).findViewById(R.id.book_details_packages).performClick();
        PackageActivity activity = next(page, PackageActivity.class);
        assertEquals("秋水剑录全集", text(activity, R.id.packages_title));
        assertEquals("20", text(activity, R.id.packages_price));
        assertEquals("上下两册合购优惠", text(activity, R.id.package_descriptor));
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.ptrelv_my_editors_picks)).getRefreshableView();
        // The list's adapter wraps the rows with header views; the wrapped adapter's count holds
        // only the books, here two.
        assertEquals(2, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        // getItem is asked of the header-wrapping adapter, so position 3 counts the header rows
        // placed before the books.
        assertEquals("秋水剑录（下）", ((PackageTo.BooksBean) list.getAdapter().getItem(3)).getTitle());
    }
}
