/*
 * Carries one address suggestion as plain fields: the address parts, a ready-made formatted line
 * and the coordinates, with the type telling what produced it. Unlike most data classes here, it
 * does not implement Serializable, so it cannot be passed along as one.
 */
package com.telvinor.android.data;

/** An address suggestion shown in the header (type "geolocation" for the device's position). */
public class NominatimResult {
    private String type;
    private String street;
    private String city;
    private String postalcode;
    private String country;
    private String formattedAddress;
    /**
     * The coordinates are primitive doubles, so a suggestion whose position was never set reads as
     * 0.0, 0.0 rather than as missing.
     */
    private double latitude;
    private double longitude;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getStreet() { return street; }
    public void setStreet(String street) { this.street = street; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getPostalcode() { return postalcode; }
    public void setPostalcode(String postalcode) { this.postalcode = postalcode; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getFormattedAddress() { return formattedAddress; }
    public void setFormattedAddress(String formattedAddress) { this.formattedAddress = formattedAddress; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
}
