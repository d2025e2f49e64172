/*
 * Holds what the restaurant list and the menu know of one restaurant: identity, address, ratings,
 * minimum amount, payment methods, polygon status, and separate delivery and pickup DeliveryType
 * records. Most members are plain accessors. getOpenClosed and setOpenClosed pick the pickup
 * record for ordering mode 3 and the delivery record for any other mode, and setOpenClosed creates
 * that record when it is missing. getRatings and getReviews return the same list.
 */
package com.telvinor.android.data;

import com.telvinor.android.repositories.restaurant.model.reviews.RestaurantReviewItem;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

/** The legacy restaurant: what the list and the menu know of it. */
public class RestaurantAbstract implements Serializable {

    /** Indexed by repositories.enums.PolygonStatus.type: keep the order. */
    public enum PolygonStatus { NO_POLYGON, POLYGON_DELIVERY, POLYGON_NO_DELIVERY, POLYGON_NO_COORDINATES }

    /**
     * The field is public, so it can change without going through setId. getStorageIdentifier
     * returns this same field, so changing it also changes the key under which the restaurant's
     * favourite entry is found.
     */
    public String id;
    private String name;
    private String branchName;
    private String logoUrl;
    private String grade;
    private String numOfRatings;
    private String orderMethods;
    private String cacheKey;
    /**
     * Defaults to zero rather than null.
     */
    private BigDecimal minimumAmount = BigDecimal.ZERO;
    private DeliveryType deliverInfo;
    private DeliveryType pickUpInfo;
    private ArrayList<PaymentMethod> paymentMethods = new ArrayList<>();
    private String information;
    private String street;
    private String houseNumber;
    private String postcode;
    private String city;
    /**
     * Latitude and longitude are kept as text here, unlike the doubles in NominatimResult, so they
     * must be parsed before any arithmetic.
     */
    private String latitude;
    private String longitude;
    /**
     * A primitive field, so it reads 0.0 until setDistance is called.
     */
    private double distance;
    /**
     * Starts at NO_POLYGON until a status is set.
     */
    private PolygonStatus polygonStatus = PolygonStatus.NO_POLYGON;
    private boolean tip;
    private boolean hasDiscounts;
    private boolean foodTracker;
    /**
     * Starts empty. getRatings and getReviews both return this list.
     */
    private ArrayList<RestaurantReviewItem> ratings = new ArrayList<>();
    private boolean isNew;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    /** The key favourites are stored under. */
    public String getStorageIdentifier() { return id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getBranchName() { return branchName; }
    public void setBranchName(String branchName) { this.branchName = branchName; }
    public String getLogoUrl() { return logoUrl; }
    public void setLogoUrl(String logoUrl) { this.logoUrl = logoUrl; }
    public String getGrade() { return grade; }
    public void setGrade(String grade) { this.grade = grade; }
    public String getNumOfRatings() { return numOfRatings; }
    public void setNumOfRatings(String numOfRatings) { this.numOfRatings = numOfRatings; }
    public String getOrderMethods() { return orderMethods; }
    public void setOrderMethods(String orderMethods) { this.orderMethods = orderMethods; }
    public String getCacheKey() { return cacheKey; }
    public void setCacheKey(String cacheKey) { this.cacheKey = cacheKey; }
    public BigDecimal getMinimumAmount() { return minimumAmount; }
    public void setMinimumAmount(BigDecimal minimumAmount) { this.minimumAmount = minimumAmount; }
    public DeliveryType getDeliverInfo() { return deliverInfo; }
    public void setDeliverInfo(DeliveryType deliverInfo) { this.deliverInfo = deliverInfo; }
    public DeliveryType getPickUpInfo() { return pickUpInfo; }
    public void setPickUpInfo(DeliveryType pickUpInfo) { this.pickUpInfo = pickUpInfo; }
    public ArrayList<PaymentMethod> getPaymentMethods() { return paymentMethods; }
    public void setPaymentMethods(ArrayList<PaymentMethod> paymentMethods) { this.paymentMethods = paymentMethods; }
    public String getInformation() { return information; }
    public void setInformation(String information) { this.information = information; }
    public String getStreet() { return street; }
    public void setStreet(String street) { this.street = street; }
    public String getHouseNumber() { return houseNumber; }
    public void setHouseNumber(String houseNumber) { this.houseNumber = houseNumber; }
    public String getPostcode() { return postcode; }
    public void setPostcode(String postcode) { this.postcode = postcode; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getLatitude() { return latitude; }
    public void setLatitude(String latitude) { this.latitude = latitude; }
    public String getLongitude() { return longitude; }
    public void setLongitude(String longitude) { this.longitude = longitude; }
    public double getDistance() { return distance; }
    public void setDistance(double distance) { this.distance = distance; }
    public PolygonStatus getPolygonStatus() { return polygonStatus; }
    public void setPolygonStatus(PolygonStatus polygonStatus) { this.polygonStatus = polygonStatus; }
    public boolean getTip() { return tip; }
    public void setTip(boolean tip) { this.tip = tip; }
    public boolean getHasDiscounts() { return hasDiscounts; }
    public void setHasDiscounts(boolean hasDiscounts) { this.hasDiscounts = hasDiscounts; }
    public boolean getFoodTracker() { return foodTracker; }
    public void setFoodTracker(boolean foodTracker) { this.foodTracker = foodTracker; }
    public ArrayList<RestaurantReviewItem> getRatings() { return ratings; }
    public void setRatings(ArrayList<RestaurantReviewItem> ratings) { this.ratings = ratings; }
    public boolean isNew() { return isNew; }
    public void setNew(boolean isNew) { this.isNew = isNew; }
    /**
     * Returns the same list object as getRatings, so a change made through either getter shows up
     * in the other.
     */
    public ArrayList<RestaurantReviewItem> getReviews() { return ratings; }

    /** The open state ("0" closed, "1" open, "2" preorder) of ordering mode 1 (delivery) or 3 (pickup). */
    public String getOpenClosed(int orderingMode) {
        // Every mode other than 3, including 2, reads the delivery record.
        DeliveryType info = orderingMode == 3 ? pickUpInfo : deliverInfo;
        // A missing record for the mode counts as closed ("0").
        return info == null ? "0" : info.getOpenClosed();
    }

    /**
     * Example: setOpenClosed("1", 3) on a restaurant without pickUpInfo creates a new
     * DeliveryType, stores it as pickUpInfo and sets "1" on it, so getOpenClosed(3) then returns
     * "1".
     */
    public void setOpenClosed(String openClosed, int orderingMode) {
        DeliveryType info = orderingMode == 3 ? pickUpInfo : deliverInfo;
        // The record is created here rather than the call being skipped; otherwise a later
        // getOpenClosed for the same mode would still return "0".
        if (info == null) {
            info = new DeliveryType();
            if (orderingMode == 3) {
                pickUpInfo = info;
            } else {
                deliverInfo = info;
            }
        }
        info.setOpenClosed(openClosed);
    }
}
