package com.garveto.jinyong.activity;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.garveto.jinyong.AppTesting;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final int[] TABS = {R.id.radio_discovery, R.id.radio_listenlibrary,
            R.id.radio_download, R.id.radio_myself};
    private static final String[] TAGS = {"DiscoveryFragment", "ListenLibraryFragment",
            "DownloadFragment", "MyselfFragment"};

    @BeforeClass
    public static void server() {
        AppTesting.SERVER.url();
    }

    @Test
    public void eachTabShowsItsFragmentAndTitleAndHidesTheOthers() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        String[] titles = activity.getResources().getStringArray(R.array.titles);
        for (int i = 0; i < TABS.length; i++) {
            activity.findViewById(TABS[i]).performClick();
            AppTesting.waitFor(() -> true);
            for (int j = 0; j < TAGS.length; j++) {
                Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(TAGS[j]);
                assertEquals(TAGS[j], i == j, !fragment.isHidden());
            }
            TextView title = (TextView) activity.findViewById(R.id.text_title);
            assertEquals(titles[i], title.getText().toString());
        }
    }
}
