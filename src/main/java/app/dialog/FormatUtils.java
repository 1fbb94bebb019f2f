/*
 * Static helpers that turn counts and past millisecond timestamps into short display strings with
 * Chinese unit suffixes; they share no state.
 */
package app.dialog;

import android.text.format.DateUtils;

import java.text.DecimalFormat;
import java.util.Locale;

public class FormatUtils {
    /**
     * Integer division truncates instead of rounding: 12,345 gives "1万", 1,999 gives "1千", 150
     * gives "1百", and anything below 100, negatives included, is printed as is.
     */
    public static String formatCount(int count) {
        if(count >= 10000){
            String saleCount = "";
            saleCount = count/10000 + "万";
            return saleCount;
        }else if (count >= 1000){
            String saleCount = "";
            saleCount = count/1000 + "千";
            return saleCount;
        }else if (count >= 100){
            String saleCount = "";
            saleCount = count/100 + "百";
            return saleCount;
        }else{
            String saleCount = count + "";
            return saleCount;
        }
    }

    public static String formatTimeAgo(long timestamp) {
        // timestamp is in epoch milliseconds; a future timestamp gives a negative delta and so
        // falls into the first bucket.
        long timeDelta = System.currentTimeMillis() - timestamp;
        if (timeDelta < DateUtils.SECOND_IN_MILLIS) {
            return "刚刚";
        } else if (timeDelta < DateUtils.MINUTE_IN_MILLIS) {
            long seconds = timeDelta / DateUtils.SECOND_IN_MILLIS;
            return String.format(Locale.getDefault(), "%d秒前", seconds);
        }

        else if (timeDelta < DateUtils.HOUR_IN_MILLIS) {
            // Each bucket truncates, e.g. a delta of 90,000 ms is 1 minute.
            long minutes = timeDelta / DateUtils.MINUTE_IN_MILLIS;
            return String.format(Locale.getDefault(), "%d分钟前", minutes);
        }

        else if (timeDelta < DateUtils.DAY_IN_MILLIS) {
            long hours = timeDelta / DateUtils.HOUR_IN_MILLIS;
            return String.format(Locale.getDefault(), "%d小时前", hours);
        }

        else if (timeDelta < DateUtils.DAY_IN_MILLIS * 30) {
            long days = timeDelta / DateUtils.DAY_IN_MILLIS;
            return String.format(Locale.getDefault(), "%d天前", days);
        }

        // 一年按 12 个 30 天计
        else if (timeDelta < DateUtils.DAY_IN_MILLIS * 30 * 12) {
            // Months are 30-day units, so a 45-day delta prints 1.
            long months = timeDelta / (DateUtils.DAY_IN_MILLIS * 30);
            return String.format(Locale.getDefault(), "%d月前", months);
        }

        else if (timeDelta > DateUtils.DAY_IN_MILLIS * 30 * 12) {
            long years = timeDelta / (DateUtils.DAY_IN_MILLIS * 30 * 12);
            return String.format(Locale.getDefault(), "%d年前", years);
        }

        else {
            // Reached only when the delta is exactly 360 days, since neither the < nor the > test
            // holds; the timestamp is then printed as a yyyy-MM-dd date in the default time zone.
            return String.format("%tF", timestamp);
        }
    }

    public static String formatCompactNumber(int count) {

        String displayDiggCount = "";

        // 10,000 to 999,999 shows at most one decimal of 万: 12,345 becomes 1.2345 and prints
        // "1.2万", while 10,000 prints "1万". DecimalFormat uses the default locale's decimal
        // separator.
        if (count > 9999 && count <= 999999){
            DecimalFormat df = new DecimalFormat("##.#");
            displayDiggCount = df.format(count/10000f) + "万";
        }else if (count > 999999 && count < 99999999){
            // 1,000,000 to 99,999,998 drops the decimal: 1,234,567 prints "123万". 99,999,999
            // passes neither this test nor the next and is printed in full by the else branch.
            displayDiggCount = (count/10000) + "万";
        }else if (count > 99999999){
            DecimalFormat df = new DecimalFormat("##.#");
            // 123,456,789 becomes 1.23456789 and prints "1.2亿".
            displayDiggCount = df.format(count/100000000f) + "亿";
        }else{
            displayDiggCount = "" + count;
        }
        return displayDiggCount;
    }
}
