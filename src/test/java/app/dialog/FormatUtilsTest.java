/*
 * Checks the number and time formatters against fixed values under Robolectric, covering how they
 * pick a unit and cut digits.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The counts shown on drama and video cards. */
@RunWith(RobolectricTestRunner.class)
public class FormatUtilsTest {

    @Test
    public void countsAreTruncatedToTheirUnit() {
        // Counts are cut, not rounded: 15999 shows 1万 and 1999 shows 1千. Below 100 the number is
        // shown as it is.
        assertEquals("1万", FormatUtils.formatCount(15999));
        assertEquals("1千", FormatUtils.formatCount(1999));
        assertEquals("2百", FormatUtils.formatCount(250));
        assertEquals("99", FormatUtils.formatCount(99));
    }

    @Test
    public void compactNumbersUseWanAndYi() {
        // 12345 keeps one decimal (1.2万), but 1234567 shows 123万 with none. Numbers up to 9999
        // stay unchanged.
        assertEquals("1.2万", FormatUtils.formatCompactNumber(12345));
        assertEquals("123万", FormatUtils.formatCompactNumber(1234567));
        assertEquals("1.5亿", FormatUtils.formatCompactNumber(150000000));
        assertEquals("9999", FormatUtils.formatCompactNumber(9999));
    }

    @Test
    public void timeAgoCountsWholeUnits() {
        long now = System.currentTimeMillis();
        // A time slightly in the future still counts as just now. 5 minutes 500 ms shows 5
        // minutes, and 45 days counts as one whole month.
        assertEquals("刚刚", FormatUtils.formatTimeAgo(now + 60_000));
        assertEquals("5分钟前", FormatUtils.formatTimeAgo(now - 5 * 60_000 - 500));
        assertEquals("1月前", FormatUtils.formatTimeAgo(now - 45L * 24 * 3600_000));
    }
}
