package com.garveto.jinyong.activity.discovery;

import com.garveto.jinyong.to.BannerTo;
import com.garveto.jinyong.to.TodayTo;

import java.util.List;

/**
 * Answer of /today as WorthListeningActivity reads it: the header banners and the day.
 */
public class TodayHeader {

    private List<HeadersBean> headers;
    private TodayTo today;

    public List<HeadersBean> getHeaders() {
        return headers;
    }

    public TodayTo getToday() {
        return today;
    }

    /**
     * A header banner: same fields as a discovery banner.
     */
    public static class HeadersBean extends BannerTo {
    }
}
