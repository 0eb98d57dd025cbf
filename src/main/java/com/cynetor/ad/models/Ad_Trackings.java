package com.cynetor.ad.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One tracking entry of an ad: the event type it reports (1 impression, 104/105 mute and unmute, 1000
 * download start, ...) and the urls that are hit for it.
 */
public class Ad_Trackings implements Serializable {
    private int tracking_Event;
    private List<String> tracking_Urls = new ArrayList<>();

    public int getTracking_Event() {
        return tracking_Event;
    }

    public void setTracking_Event(int tracking_Event) {
        this.tracking_Event = tracking_Event;
    }

    public List<String> getTrackingUrls() {
        return tracking_Urls;
    }

    public void setTrackingUrls(List<String> tracking_Urls) {
        this.tracking_Urls = tracking_Urls;
    }
}
