/*
 * Holds an order as string fields plus the restaurant, the delivery address, the payment
 * destination and the product lines. Almost every member is a plain accessor. getFormattedOrder is
 * the one computed value: it joins each product's getProductAndChoicesIds into a single string.
 * detailsLoaded is only stored and returned here, so whoever fills the order decides when it
 * counts as fully loaded.
 */
package com.telvinor.android.data;

import java.io.Serializable;
import java.util.ArrayList;

/** An order being placed, or one of the order history. */
public class Order implements Serializable {
    private String id;
    private String orderId;
    private String orderNumber;
    private String cid;
    private String name;
    private String companyName;
    private Address address;
    private String eMail;
    private String deliveryTime;
    private String paymentPart;
    private String paymentMethod;
    private String bankId;
    private String remarks;
    private String foodTrackerId;
    private String newsLetter;
    private RestaurantDetails restaurant;
    private String voucherCode;
    private String deliveryMethod;
    private String foodTrackUrl;
    private String uniquePaymentId;
    private PaymentUrl paymentUrl;
    /**
     * Starts as an empty list, so getFormattedOrder returns "" for an order without products; a
     * null passed to setProducts would make its loop throw a NullPointerException.
     */
    private ArrayList<Product> products = new ArrayList<>();
    /**
     * Only a getter exists and nothing in this class assigns the field, so getProductRemarks
     * returns null unless the field is filled without going through this class's methods.
     */
    private String productRemarks;
    /**
     * Starts false.
     */
    private boolean detailsLoaded;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public String getOrderNumber() { return orderNumber; }
    public void setOrderNumber(String orderNumber) { this.orderNumber = orderNumber; }
    public String getCid() { return cid; }
    public void setCid(String cid) { this.cid = cid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCompanyName() { return companyName; }
    public void setCompanyName(String companyName) { this.companyName = companyName; }
    public Address getAddress() { return address; }
    public void setAddress(Address address) { this.address = address; }
    public String getEMail() { return eMail; }
    public void setEMail(String eMail) { this.eMail = eMail; }
    public String getDeliveryTime() { return deliveryTime; }
    public void setDeliveryTime(String deliveryTime) { this.deliveryTime = deliveryTime; }
    public String getPaymentPart() { return paymentPart; }
    public void setPaymentPart(String paymentPart) { this.paymentPart = paymentPart; }
    public String getPaymentMethod() { return paymentMethod; }
    public void setPaymentMethod(String paymentMethod) { this.paymentMethod = paymentMethod; }
    public String getBankId() { return bankId; }
    public void setBankId(String bankId) { this.bankId = bankId; }
    public String getRemarks() { return remarks; }
    public void setRemarks(String remarks) { this.remarks = remarks; }
    public String getFoodTrackerId() { return foodTrackerId; }
    public void setFoodTrackerId(String foodTrackerId) { this.foodTrackerId = foodTrackerId; }
    public String getNewsLetter() { return newsLetter; }
    public void setNewsLetter(String newsLetter) { this.newsLetter = newsLetter; }
    public RestaurantDetails getRestaurant() { return restaurant; }
    public void setRestaurant(RestaurantDetails restaurant) { this.restaurant = restaurant; }
    public String getVoucherCode() { return voucherCode; }
    public void setVoucherCode(String voucherCode) { this.voucherCode = voucherCode; }
    public String getDeliveryMethod() { return deliveryMethod; }
    public void setDeliveryMethod(String deliveryMethod) { this.deliveryMethod = deliveryMethod; }
    public String getFoodTrackUrl() { return foodTrackUrl; }
    public void setFoodTrackUrl(String foodTrackUrl) { this.foodTrackUrl = foodTrackUrl; }
    public String getUniquePaymentId() { return uniquePaymentId; }
    public void setUniquePaymentId(String uniquePaymentId) { this.uniquePaymentId = uniquePaymentId; }
    public PaymentUrl getPaymentUrl() { return paymentUrl; }
    public void setPaymentUrl(PaymentUrl paymentUrl) { this.paymentUrl = paymentUrl; }
    public ArrayList<Product> getProducts() { return products; }
    public void setProducts(ArrayList<Product> products) { this.products = products; }
    public String getProductRemarks() { return productRemarks; }
    public boolean isDetailsLoaded() { return detailsLoaded; }
    public void setDetailsLoaded(boolean detailsLoaded) { this.detailsLoaded = detailsLoaded; }

    /** The products as "sizeId,choiceId,...;sizeId,...;", the form the server and a reorder read. */
    public String getFormattedOrder() {
        // Example: a first product with size "12" and choices "5" and "7", and a second with size
        // "30" and no choices, give "12,5,7;30;".
        StringBuilder formatted = new StringBuilder();
        for (Product product : products) {
            // Every entry is closed by ';', including the last, so a non-empty result always ends
            // with ';'.
            formatted.append(product.getProductAndChoicesIds()).append(';');
        }
        return formatted.toString();
    }
}
