/*
 * Follows the today page's link to ForeShowActivity and checks the preview. The tomorrow tab
 * starts checked and lists six rows dated tomorrow. The houtian tab then reloads the list with the
 * next day's date. Dates are compared as TimeHelper formats them.
 */
package com.garveto.jinyong.activity.discovery;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;

import com.garveto.jinyong.AppTesting;
import com.garveto.jinyong.R;
import com.garveto.jinyong.helper.TimeHelper;
import com.garveto.jinyong.to.ProgramsTo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.garveto.jinyong.AppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ForeShowActivityTest {

    private static String firstDate(ListView list) {
        // Reads the first data row after any header views and takes the first ten characters of
        // its start, the date part. An empty list gives "" so that waitFor keeps polling instead
        // of throwing.
        return rows(list) == 0 ? "" : ((ProgramsTo) list.getItemAtPosition(list.getHeaderViewsCount())).getStart().substring(0, 10);
    }

    @Test
    public void previewShowsTomorrowThenTheDayAfterByDate() throws Exception {
        WorthListeningActivity today = start(WorthListeningActivity.class, new Intent());
        today.findViewById(R.id.ll_worth_listen).performClick();
        ForeShowActivity page = start(ForeShowActivity.class, next(today));
        final ListView list = ((PullToRefreshListView) page.findViewById(R.id.ptrfl_foreshow)).getRefreshableView();
        assertTrue(((RadioButton) page.findViewById(R.id.rb_tomorrow)).isChecked());
        final String tomorrow = TimeHelper.getTomorrow(System.currentTimeMillis());
        AppTesting.waitFor(() -> firstDate(list).equals(tomorrow));
        // Counted only once the first row shows tomorrow's date, so the six rows are the tomorrow
        // page and not an earlier load.
        assertEquals(6, rows(list));

        page.findViewById(R.id.rb_houtian).performClick();
        final String after = TimeHelper.getHoutian(System.currentTimeMillis());
        AppTesting.waitFor(() -> firstDate(list).equals(after));
    }
}
