/*
 * Serializable holder for one ordering mode's open flag, order-ahead setting, preparation time and
 * two lists of time windows, one for today and one for tomorrow. Setters store what they are given
 * and getters hand back the same list objects, so editing a returned list changes this object.
 */
package com.telvinor.android.data;

import java.io.Serializable;
import java.util.ArrayList;

/** Opening state and times of one ordering mode (delivery or pickup) of a restaurant. */
public class DeliveryType implements Serializable {
    /**
     * Starts as the string "0" rather than null, so a value that is never set still reads as that
     * code.
     */
    private String openClosed = "0";
    private String orderAhead;
    private int mealPrepTime;
    /**
     * Both window lists stay null until set, so callers must check for null before iterating them.
     */
    private ArrayList<DeliveryWindow> times_today;
    private ArrayList<DeliveryWindow> times_tomorrow;

    public String getOpenClosed() { return openClosed; }
    public void setOpenClosed(String openClosed) { this.openClosed = openClosed; }
    public String getOrderAhead() { return orderAhead; }
    public void setOrderAhead(String orderAhead) { this.orderAhead = orderAhead; }
    public int getMealPrepTime() { return mealPrepTime; }
    public void setMealPrepTime(int mealPrepTime) { this.mealPrepTime = mealPrepTime; }
    public ArrayList<DeliveryWindow> getTimes_today() { return times_today; }
    public void setTimes_today(ArrayList<DeliveryWindow> times_today) { this.times_today = times_today; }
    public ArrayList<DeliveryWindow> getTimes_tomorrow() { return times_tomorrow; }
    public void setTimes_tomorrow(ArrayList<DeliveryWindow> times_tomorrow) { this.times_tomorrow = times_tomorrow; }
}
