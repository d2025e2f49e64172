/*
 * Serializable record of a saved restaurant. It holds the restaurant's identity and display
 * details, the coordinates and address it was saved with, Vietnam city and district areas, a
 * delivery area, a polygon status and the time it was added. Setters store values as given with no
 * validation, and getters return the stored fields.
 */
package com.telvinor.android.data;

import java.io.Serializable;

/** A saved restaurant with the location it was saved for; kept on disk by Java serialization. */
public class Favorite implements Serializable {
    /**
     * Fixed at 1 so favorites written earlier still deserialize after compatible field changes.
     * Changing it makes older saved favorites fail with an InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Also returned by getStorageId, so setId changes the search key as well.
     */
    private String id;
    private String name;
    private String branchName;
    private String country;
    private String logoURL;
    private String grade;
    /**
     * Primitive doubles default to 0.0, so an unset position cannot be told apart from a real
     * location at 0,0.
     */
    private double latitude;
    private double longitude;
    /**
     * Non-transient object fields such as these are written together with the favorite. Their
     * types must therefore stay Serializable, or saving a favorite with them set throws
     * NotSerializableException.
     */
    private VietnamDeliveryArea vietnamCity;
    private VietnamDeliveryArea vietnamDistrict;
    private String currentFormattedAddress;
    private String postcode;
    private DeliveryArea deliveryArea;
    private RestaurantAbstract.PolygonStatus polygonStatus;
    private String address;
    /**
     * Stored as a primitive long, so an unset value is 0. getDateAdded boxes it into a Long, which
     * is therefore never null.
     */
    private long dateAdded;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    /** The id the restaurant list searches for. */
    public String getStorageId() { return id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getBranchName() { return branchName; }
    public void setBranchName(String branchName) { this.branchName = branchName; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getLogoURL() { return logoURL; }
    public void setLogoURL(String logoURL) { this.logoURL = logoURL; }
    public String getGrade() { return grade; }
    public void setGrade(String grade) { this.grade = grade; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public VietnamDeliveryArea getVietnamCity() { return vietnamCity; }
    public void setVietnamCity(VietnamDeliveryArea vietnamCity) { this.vietnamCity = vietnamCity; }
    public VietnamDeliveryArea getVietnamDistrict() { return vietnamDistrict; }
    public void setVietnamDistrict(VietnamDeliveryArea vietnamDistrict) { this.vietnamDistrict = vietnamDistrict; }
    public String getCurrentFormattedAddress() { return currentFormattedAddress; }
    public void setCurrentFormattedAddress(String currentFormattedAddress) { this.currentFormattedAddress = currentFormattedAddress; }
    public String getPostcode() { return postcode; }
    public void setPostcode(String postcode) { this.postcode = postcode; }
    public DeliveryArea getDeliveryArea() { return deliveryArea; }
    public void setDeliveryArea(DeliveryArea deliveryArea) { this.deliveryArea = deliveryArea; }
    public void setPolygonStatus(RestaurantAbstract.PolygonStatus polygonStatus) { this.polygonStatus = polygonStatus; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public Long getDateAdded() { return dateAdded; }
    public void setDateAdded(long dateAdded) { this.dateAdded = dateAdded; }
}
