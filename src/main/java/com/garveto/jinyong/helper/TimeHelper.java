package com.garveto.jinyong.helper;

import android.os.Handler;
import android.os.Looper;

import com.garveto.jinyong.callback.GetNetTimeCallBack;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.DateUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Server times and dates. All times are milliseconds in the device's time zone.
 */
public class TimeHelper {

    /**
     * Server time format: program start/end and the account's VIP expired_at.
     */
    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Date format: the DM subscription's expired_at and the date= parameter.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd";

    private static final String[] WEEKS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * 0 when the text is not a server time (an empty expired_at, say).
     */
    public static long timeToMillis(String time) {
        return parse(TIME_FORMAT, time);
    }

    public static long timeToMillis2(String time) {
        return parse(DATE_FORMAT, time);
    }

    private static long parse(String format, String time) {
        try {
            return new SimpleDateFormat(format, Locale.US).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static long getSystemTime() {
        return System.currentTimeMillis();
    }

    /**
     * The weekday of a "yyyy-MM-dd…" date, e.g. "周一".
     */
    public static String getWeek(String date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeToMillis2(date));
        return WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * The day after the given time, as "yyyy-MM-dd".
     */
    public static String getTomorrow(long time) {
        return addDays(time, 1);
    }

    /**
     * The day after tomorrow (后天), as "yyyy-MM-dd".
     */
    public static String getHoutian(long time) {
        return addDays(time, 2);
    }

    private static String addDays(long time, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(calendar.getTime());
    }

    /**
     * Reads the time from the Date header of the app's server and hands it to callBack on the
     * main thread. Without an answer (offline) the device time is handed over instead.
     */
    public static void getNetTime(final GetNetTimeCallBack callBack) {
        final HttpRequestBase request = new HttpBuilder(HttpHelper.host + "/").builder();
        new Thread() {
            @Override
            public void run() {
                long time = getSystemTime();
                DefaultHttpClient client = new DefaultHttpClient();
                try {
                    HttpResponse response = client.execute(request);
                    Header header = response.getFirstHeader("Date");
                    Date date = header == null ? null : DateUtils.parseDate(header.getValue());
                    if (date != null) {
                        time = date.getTime();
                    }
                    EntityUtils.consume(response.getEntity());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    client.getConnectionManager().shutdown();
                }
                final long netTime = time;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.setTime(netTime);
                    }
                });
            }
        }.start();
    }
}
