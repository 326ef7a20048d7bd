/*
 * Checks StringHelper's size, duration, money and MD5 labels; Locale.US is set before each test
 * and the saved default restored after, so the expected decimal points and grouping commas hold on
 * any machine.
 */
package com.garveto.jinyong.helper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

/** The size, time and money labels of the lists and the player. */
public class StringHelperTest {
    private Locale saved;

    @Before
    public void useUsLocale() {
        saved = Locale.getDefault();
        Locale.setDefault(Locale.US);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    @Test
    public void sizesAreFormattedInTheirUnit() {
        // 1536 / 1024 = 1.5, and 5 * 512 * 1024 bytes is 2.5 MiB; both are expected with two
        // decimals.
        assertEquals("1.50KB", StringHelper.format2KiB(1536));
        assertEquals("2.50MB", StringHelper.format2MiB(5L * 512 * 1024));
    }

    @Test
    public void minutesAreNotCappedAtAnHour() {
        // 3725 s is 62 min 5 s; the minutes keep counting past 59 instead of moving into an hour
        // field.
        assertEquals("62:05", StringHelper.formatTime(3725));
    }

    @Test
    public void moneyInHundredthsIsDividedAndGrouped() {
        assertEquals("1,234.56", StringHelper.formatMoney2(123456));
    }

    @Test
    public void md5IsUpperCaseHex() {
        assertEquals("900150983CD24FB0D6963F7D28E17F72", StringHelper.formatMD5("abc"));
    }
}
