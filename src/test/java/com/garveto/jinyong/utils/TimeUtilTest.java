/*
 * Checks TimeUtil.getTimeGap against the clock: a past year gives the full date to the minute, the
 * current time ends in 分钟前, and a later time comes back unchanged.
 */
package com.garveto.jinyong.utils;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The comment time labels: by field gaps from year down to minute. */
public class TimeUtilTest {
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Test
    public void anEarlierYearShowsTheFullDate() {
        assertEquals("2019年3月7日 08:05", TimeUtil.getTimeGap("2019-03-07 08:05:09"));
    }

    @Test
    public void theSameMinuteShowsMinutesAgo() {
        String now = FORMAT.format(new Date());
        assertTrue(TimeUtil.getTimeGap(now).endsWith("分钟前"));
    }

    @Test
    public void aFutureTimeIsReturnedUnchanged() {
        // 3L * 24 * 3600 * 1000 ms is three days ahead; the long literal keeps the product out of
        // int overflow.
        String later = FORMAT.format(new Date(System.currentTimeMillis() + 3L * 24 * 3600 * 1000));
        assertEquals(later, TimeUtil.getTimeGap(later));
    }
}
