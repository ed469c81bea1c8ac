/*
 * Stand-in for Google Analytics v4 (com.google.android.gms.analytics, not served here): a tracker
 * that keeps every hit it is sent, in order, instead of sending it.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final GoogleAnalytics analytics;
    private final List<Map<String, String>> sentHits = new ArrayList<>();
    private volatile String screenName;

    Tracker(GoogleAnalytics analytics) {
        this.analytics = analytics;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Hits are sent from the main thread and from background tasks alike; each carries the screen name set ("&cd"). */
    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(hit);
        if (screenName != null && !sent.containsKey("&cd")) {
            sent.put("&cd", screenName);
        }
        synchronized (sentHits) {
            sentHits.add(sent);
        }
        analytics.log("hit: " + hit);
    }

    /** A copy of the hits sent so far, oldest first. */
    public List<Map<String, String>> getSentHits() {
        synchronized (sentHits) {
            return new ArrayList<>(sentHits);
        }
    }
}
