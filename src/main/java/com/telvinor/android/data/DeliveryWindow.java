package com.telvinor.android.data;

import java.io.Serializable;

/**
 * One time window, made of a weekday, a start time and an end time, all kept as unparsed strings
 * with no format or ordering checks, and each null until its setter runs.
 */
public class DeliveryWindow implements Serializable {
    private String weekday;
    private String startTime;
    private String endTime;

    public String getWeekday() { return weekday; }
    public void setWeekday(String weekday) { this.weekday = weekday; }
    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }
    public String getEndTime() { return endTime; }
    public void setEndTime(String endTime) { this.endTime = endTime; }
}
