/*
 * Groups the parts of one discovery result: a single TodayTo plus lists of BannerTo, TopicTo and
 * EventEntity items. Each part is stored and returned by reference with no checks. Any part left
 * unset stays null, so readers must handle a missing section.
 */
package com.garveto.jinyong.to;

import com.garveto.jinyong.entity.EventEntity;

import java.util.List;

public class DiscoveryTo {

    private TodayTo today;
    private List<BannerTo> banners;
    private List<TopicTo> topics;
    private List<EventEntity> events;

    public TodayTo getToday() {
        return today;
    }

    public void setToday(TodayTo today) {
        this.today = today;
    }

    public List<BannerTo> getBanners() {
        return banners;
    }

    public void setBanners(List<BannerTo> banners) {
        this.banners = banners;
    }

    public List<TopicTo> getTopics() {
        return topics;
    }

    public void setTopics(List<TopicTo> topics) {
        this.topics = topics;
    }

    public List<EventEntity> getEvents() {
        return events;
    }

    public void setEvents(List<EventEntity> events) {
        this.events = events;
    }
}
