/*
 * Mutable record of one ad display, filled in by setters as the display goes on and handed to
 * submitData when it is dismissed; endTime and clickClose have no getters.
 */
package com.draravio.ad.adsdk.bean;

/**
 * One ad display as reported to reportAdData. Times are in milliseconds; load_success is the
 * time the image was ready, or "0".
 */
public class UploadData {

    /**
     * The interstitial stamps this with System.currentTimeMillis() as soon as show() starts the
     * request.
     */
    private long beginTime;
    private long endTime;
    /**
     * 1 when the image was already on disk before display began, else 0.
     */
    private int is_cache;
    /**
     * Stays null until one of the image load callbacks sets it.
     */
    private String load_success;
    private String plan_id;
    private String id;
    private String displayTime;
    private String ads_type;
    private String clickClose;

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    /**
     * In the interstitial this is stamped right after image loading is started, not when the load
     * finishes.
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getIs_cache() {
        return is_cache;
    }

    public void setIs_cache(int is_cache) {
        this.is_cache = is_cache;
    }

    public String getLoad_success() {
        return load_success;
    }

    public void setLoad_success(String load_success) {
        this.load_success = load_success;
    }

    public String getPlan_id() {
        return plan_id;
    }

    public void setPlan_id(String plan_id) {
        this.plan_id = plan_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(String displayTime) {
        this.displayTime = displayTime;
    }

    public String getAds_type() {
        return ads_type;
    }

    public void setAds_type(String ads_type) {
        this.ads_type = ads_type;
    }

    public void setClickClose(String clickClose) {
        this.clickClose = clickClose;
    }
}
