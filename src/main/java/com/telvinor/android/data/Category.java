/*
 * Holds one menu category with its products, an availability flag and two lists of time windows.
 * Its getters and setters store and return the list objects themselves without copying.
 */
package com.telvinor.android.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A menu category. availabilityTimes holds today's windows only (null: no restriction).
 */
public class Category implements Serializable {
    private String catid;
    private String name;
    private String description;
    private String imageURL;
    /**
     * Starts as an empty list, so a new category has no products rather than null; setProductlist
     * can still replace it with null.
     */
    private ArrayList<Product> productlist = new ArrayList<>();
    /**
     * Counts as available until setAvailable(false) is called.
     */
    private boolean available = true;
    private ArrayList<DeliveryWindow> availabilityTimes;
    /**
     * A second window list, null until set; nothing in this class keeps it consistent with
     * availabilityTimes.
     */
    private ArrayList<DeliveryWindow> allAvailabilityTimes;

    public String getCatid() {
        return catid;
    }

    public void setCatid(String catid) {
        this.catid = catid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public ArrayList<Product> getProductlist() {
        return productlist;
    }

    public void setProductlist(ArrayList<Product> productlist) {
        this.productlist = productlist;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public ArrayList<DeliveryWindow> getAvailabilityTimes() {
        return availabilityTimes;
    }

    public void setAvailabilityTimes(ArrayList<DeliveryWindow> availabilityTimes) {
        this.availabilityTimes = availabilityTimes;
    }

    public ArrayList<DeliveryWindow> getAllAvailabilityTimes() {
        return allAvailabilityTimes;
    }

    public void setAllAvailabilityTimes(ArrayList<DeliveryWindow> allAvailabilityTimes) {
        this.allAvailabilityTimes = allAvailabilityTimes;
    }
}
