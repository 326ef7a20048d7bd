/*
 * Opens MainActivity, switches to the listen-library tab and waits for the DM bundle list to show
 * four rows, then clicks rows 1 and 3. The intents the two clicks start are read in turn: the
 * first must open the DM book page with the book's id and title, the second the bundle screen with
 * its bundle id.
 */
package com.garveto.jinyong.activity.listenlibrary;

import android.content.Intent;
import android.widget.ListView;

import com.garveto.jinyong.AppTesting;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.MainActivity;
import com.garveto.jinyong.activity.discovery.BundleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.garveto.jinyong.AppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The DM flavour's shelf: the bundles list; one book opens the DM book page, more open the bundle. */
@RunWith(RobolectricTestRunner.class)
public class BookDirectoryDmTest {
    @Test
    public void bundlesShowAndOpenTheBookOrTheBundle() throws Exception {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.radio_listenlibrary).performClick();
        final ListView list = (ListView) main.findViewById(R.id.book_list_dm);
        // The rows arrive only after the server answers; clicking earlier would find no child at
        // index 1 or 3.
        AppTesting.waitFor(() -> list.getChildCount() == 4);
        list.getChildAt(1).performClick();
        Intent book = shadowOf(main).getNextStartedActivity();
        assertEquals(BookDetailsDMActivity.class.getName(), book.getComponent().getClassName());
        assertEquals(3, book.getIntExtra("bookId", 0));
        assertEquals("白马寒江", book.getStringExtra("title"));
        list.getChildAt(3).performClick();
        Intent bundle = shadowOf(main).getNextStartedActivity();
        assertEquals(BundleActivity.class.getName(), bundle.getComponent().getClassName());
        assertEquals(4, bundle.getIntExtra("bundleId", 0));
    }
}
