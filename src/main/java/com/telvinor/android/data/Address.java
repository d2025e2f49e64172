/*
 * Holds one delivery address as mutable, Java-serializable fields with plain getters and setters
 * that store values without checking them. Besides street, postcode and city it keeps many
 * optional building and access details, Vietnamese city and district areas, a delivery area,
 * coordinates and a phone number. getExtraAddressJSON turns the optional details into a compact
 * JSON string, skipping empty values and adding the floor only for one country and build.
 */
package com.telvinor.android.data;

import com.telvinor.android.repositories.config.country.Country;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/** The delivery address of an order. */
public class Address implements Serializable {
    /**
     * All string fields start as null; getExtraAddressJSON treats null and empty values alike.
     */
    private String id;
    private String postcode;
    private VietnamDeliveryArea vietnamCity;
    private VietnamDeliveryArea vietnamDistrict;
    private String street;
    private String houseNumber;
    private String flatNumber;
    private String houseName;
    private String entrance;
    private String stock;
    private String door;
    private String accessCode;
    private String intercom;
    private String floor;
    private String ward;
    private String residence;
    private String apartmentName;
    private String roomNumber;
    private String hotelName;
    private String buildingName;
    private String compoundName;
    private String compoundAddress;
    private String companyName;
    /**
     * Latitude and longitude are primitives, so an address without coordinates reads as 0.0, 0.0
     * rather than null.
     */
    private double latitude;
    private double longitude;
    private String city;
    private DeliveryArea deliveryArea;
    /**
     * Stored as given; no formatting or validation happens in this class.
     */
    private String phonenumber;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getPostcode() { return postcode; }
    public void setPostcode(String postcode) { this.postcode = postcode; }
    public VietnamDeliveryArea getVietnamCity() { return vietnamCity; }
    public void setVietnamCity(VietnamDeliveryArea vietnamCity) { this.vietnamCity = vietnamCity; }
    public VietnamDeliveryArea getVietnamDistrict() { return vietnamDistrict; }
    public void setVietnamDistrict(VietnamDeliveryArea vietnamDistrict) { this.vietnamDistrict = vietnamDistrict; }
    public String getStreet() { return street; }
    public void setStreet(String street) { this.street = street; }
    public String getHouseNumber() { return houseNumber; }
    public void setHouseNumber(String houseNumber) { this.houseNumber = houseNumber; }
    public String getFlatNumber() { return flatNumber; }
    public void setFlatNumber(String flatNumber) { this.flatNumber = flatNumber; }
    public String getHouseName() { return houseName; }
    public void setHouseName(String houseName) { this.houseName = houseName; }
    public String getEntrance() { return entrance; }
    public void setEntrance(String entrance) { this.entrance = entrance; }
    public String getStock() { return stock; }
    public void setStock(String stock) { this.stock = stock; }
    public String getDoor() { return door; }
    public void setDoor(String door) { this.door = door; }
    public String getAccessCode() { return accessCode; }
    public void setAccessCode(String accessCode) { this.accessCode = accessCode; }
    public String getIntercom() { return intercom; }
    public void setIntercom(String intercom) { this.intercom = intercom; }
    public String getFloor() { return floor; }
    public void setFloor(String floor) { this.floor = floor; }
    public String getWard() { return ward; }
    public void setWard(String ward) { this.ward = ward; }
    public String getResidence() { return residence; }
    public void setResidence(String residence) { this.residence = residence; }
    public String getApartmentName() { return apartmentName; }
    public void setApartmentName(String apartmentName) { this.apartmentName = apartmentName; }
    public String getRoomNumber() { return roomNumber; }
    public void setRoomNumber(String roomNumber) { this.roomNumber = roomNumber; }
    public String getHotelName() { return hotelName; }
    public void setHotelName(String hotelName) { this.hotelName = hotelName; }
    public String getBuildingName() { return buildingName; }
    public void setBuildingName(String buildingName) { this.buildingName = buildingName; }
    public String getCompoundName() { return compoundName; }
    public void setCompoundName(String compoundName) { this.compoundName = compoundName; }
    public String getCompoundAddress() { return compoundAddress; }
    public void setCompoundAddress(String compoundAddress) { this.compoundAddress = compoundAddress; }
    public String getCompanyName() { return companyName; }
    public void setCompanyName(String companyName) { this.companyName = companyName; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public DeliveryArea getDeliveryArea() { return deliveryArea; }
    public void setDeliveryArea(DeliveryArea deliveryArea) { this.deliveryArea = deliveryArea; }
    public String getPhonenumber() { return phonenumber; }
    public void setPhonenumber(String phonenumber) { this.phonenumber = phonenumber; }

    /**
     * The address parts beyond street, postcode and city, as a JSON object of the non-empty ones
     * ("" when there are none). The floor belongs to it in country "2" unless the build is the
     * lieferservice one.
     */
    public String getExtraAddressJSON(String countryCode, boolean isLieferserviceDE) {
        // Only the fields below are included; id, postcode, street, house number, city,
        // coordinates, areas, company name and phone number never go into this JSON.
        JSONObject json = new JSONObject();
        try {
            // Each put skips null or empty values, so with flatNumber "3B", door "" and everything
            // else null the result is {"flatNumber":"3B"}.
            put(json, "flatNumber", flatNumber);
            put(json, "houseName", houseName);
            put(json, "entrance", entrance);
            put(json, "stock", stock);
            put(json, "door", door);
            put(json, "accessCode", accessCode);
            put(json, "intercom", intercom);
            put(json, "ward", ward);
            put(json, "residence", residence);
            put(json, "apartmentName", apartmentName);
            put(json, "roomNumber", roomNumber);
            put(json, "hotelName", hotelName);
            put(json, "buildingName", buildingName);
            put(json, "compoundName", compoundName);
            put(json, "compoundAddress", compoundAddress);
            // The equals call sits on the constant, so a null countryCode simply leaves the floor
            // out, as does the lieferservice build.
            if (Country.COUNTRYCODE_DE.equals(countryCode) && !isLieferserviceDE) {
                put(json, "floor", floor);
            }
        } catch (JSONException e) {
            // Any JSONException discards what was already collected and returns the same value as
            // having no extra details, so callers cannot tell the two apart.
            return "";
        }
        // An object with no entries gives the empty string instead of "{}".
        return json.length() == 0 ? "" : json.toString();
    }

    /**
     * Used for every field above; a value of only spaces still counts as non-empty and is written.
     */
    private static void put(JSONObject json, String name, String value) throws JSONException {
        if (value != null && value.length() > 0) {
            json.put(name, value);
        }
    }
}
