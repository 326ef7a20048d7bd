/*
 * Checks the DM flavour: starting MainActivity launches no FeaturesActivity guide while its event
 * grid still fills. Opening bundle 4 and tapping its first row starts the DM book page for book 5.
 */
package com.garveto.jinyong.activity.discovery;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.garveto.jinyong.AppTesting;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.MainActivity;
import com.garveto.jinyong.activity.myself.FeaturesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.garveto.jinyong.AppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The DM flavour: no first-run guide, and a bundle's book opens the DM book page. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryDmTest {

    @Test
    public void discoveryLoadsWithoutTheGuide() throws Exception {
        MainActivity main = start(MainActivity.class);
        assertNull(started(main, FeaturesActivity.class));
        final GridView events = (GridView) main.findViewById(R.id.dg3);
        // The event grid dg3 must reach exactly two items; the wait keeps polling until the loaded
        // data lands.
        AppTesting.waitFor(() -> events.getCount() == 2);
    }

    @Test
    public void bundleBookOpensTheDmBookPage() throws Exception {
        BundleActivity page = start(BundleActivity.class, new Intent().putExtra("bundleId", 4));
        ListView list = TopicAndBundleTest.list(page);
        // The expected string is the page, title and book id exactly as TopicAndBundleTest.tap
        // reports the started activity.
        assertEquals("BookDetailsDMActivity 孤峰棋局 5", TopicAndBundleTest.tap(page, list, 0));
    }
}
