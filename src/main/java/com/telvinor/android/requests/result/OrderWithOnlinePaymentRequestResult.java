/*
 * Holds the reply to an order paid online: a payment page URL, two flags and a food tracker URL.
 * Only the payment URL can change after construction; the flags and the tracker URL stay fixed.
 */
package com.telvinor.android.requests.result;

/**
 * A reserved order and the page where it is paid.
 */
public class OrderWithOnlinePaymentRequestResult extends RequestResult {
    private String paymenyUrl;
    private final boolean externalPayment;
    private final boolean recurringPaymentSuccessful;
    private final String foodTrackerUrl;

    public OrderWithOnlinePaymentRequestResult(String paymenyUrl, boolean externalPayment, boolean recurringPaymentSuccessful, String foodTrackerUrl) {
        this.paymenyUrl = paymenyUrl;
        this.externalPayment = externalPayment;
        this.recurringPaymentSuccessful = recurringPaymentSuccessful;
        this.foodTrackerUrl = foodTrackerUrl;
    }

    public String getPaymenyUrl() {
        return paymenyUrl;
    }

    /**
     * The only setter in the class. It overwrites the URL the constructor stored, and later
     * getPaymenyUrl calls return the new value.
     */
    public void setPaymenyUrl(String paymenyUrl) {
        this.paymenyUrl = paymenyUrl;
    }

    public boolean isExternalPayment() {
        return externalPayment;
    }

    public boolean isRecurringPaymentSuccessful() {
        return recurringPaymentSuccessful;
    }

    public String getFoodTrackerUrl() {
        return foodTrackerUrl;
    }
}
