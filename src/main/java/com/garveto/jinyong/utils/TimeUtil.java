/*
 * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into a short Chinese label relative to now. It formats
 * the current time with the same pattern and splits both strings into numeric fields. It then
 * compares year, month, day, hour and minute separately, from largest to smallest, and the first
 * positive difference chooses the label.
 */
package com.garveto.jinyong.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
    public static String getTimeGap(String old_time) {
        long currentTime = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String format1 = format.format(currentTime);
        try {
            Date parse = format.parse(old_time);
            long parseTime = parse.getTime();
            // A time in the future is returned unchanged. If parsing fails, the method still goes
            // on to the string splitting below.
            if ((currentTime - parseTime) < 0) {
                return old_time;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The current time is split from its formatted text, so both sides share the same field
        // layout.
        String[] split = format1.split(" ");
        String data = split[0];
        String time = split[1];
        String[] split1 = data.split("-");
        String[] split2 = time.split(":");
        int Y = Integer.parseInt(split1[0]);
        int M = Integer.parseInt(split1[1]);
        int D = Integer.parseInt(split1[2]);
        int h = Integer.parseInt(split2[0]);
        int m = Integer.parseInt(split2[1]);

        // old_time must hold a date, a space and at least HH:mm; the substring(11, 16) calls below
        // take that HH:mm part.
        String[] oldtime = old_time.split(" ");
        String[] oldData = oldtime[0].split("-");
        String[] oldHour = oldtime[1].split(":");
        int y = Integer.parseInt(oldData[0]);
        int mo = Integer.parseInt(oldData[1]);
        int d = Integer.parseInt(oldData[2]);
        int hour = Integer.parseInt(oldHour[0]);
        int min = Integer.parseInt(oldHour[1]);
        int gap_Y = Y - y;
        int gap_M = M - mo;
        int gap_D = D - d;
        int gap_h = h - hour;
        int gap_m = m - min;
        if (gap_Y >= 1) {
            old_time = y + "年" + mo + "月" + d + "日 " + old_time.substring(11, 16);
        } else if (gap_M >= 1) {
            old_time = mo + "月" + d + "日 " + old_time.substring(11, 16);
        } else if (gap_D > 2) {
            old_time = mo + "月" + d + "日 " + old_time.substring(11, 16);
        } else if (gap_D > 1) {
            old_time = "前天 " + old_time.substring(11, 16);
        } else if (gap_D == 1) {
            old_time = "昨天 " + old_time.substring(11, 16);
        } else if (gap_h >= 1) {
            old_time = old_time.substring(11, 16);
        } else {
            old_time = gap_m+"分钟前";
        }
        return old_time;
    }
}
