/*
 * Holds one span of app use: a duration, start and end Calendars, the app's name, id and category.
 * Getters and setters do no checks. Any reference field may be null, and the duration is never
 * derived from the two dates.
 */
package com.lantera.timesup.object;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Data class representing one row of app usage.
 */
public class AppData implements Serializable {
    /**
     * The initial 0 is always overwritten, because the only constructor sets duration.
     */
    private long duration = 0;
    /**
     * The Calendars are stored as passed, without copying, so a caller that changes its Calendar
     * afterwards changes this record too.
     */
    private Calendar startUsingDate;
    private Calendar endUsingDate;
    private String appName;
    private String appId;
    private String category;

    public AppData(long duration, Calendar startUsingDate, Calendar endUsingDate, String appName, String appId, String category) {
        this.duration = duration;
        this.startUsingDate = startUsingDate;
        this.endUsingDate = endUsingDate;
        this.appName = appName;
        this.appId = appId;
        this.category = category;
    }

    public long getDuration() {
        return duration;
    }

    public Calendar getStartUsingDate() {
        return startUsingDate;
    }

    public Calendar getEndUsingDate() {
        return endUsingDate;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppId() {
        return appId;
    }

    public String getCategory() {
        return category;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setStartUsingDate(Calendar startUsingDate) {
        this.startUsingDate = startUsingDate;
    }

    public void setEndUsingDate(Calendar endUsingDate) {
        this.endUsingDate = endUsingDate;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
