/*
 * Holds two lists of payment method strings. The constructor stores the list references and the
 * getters return them, so any change a caller makes to a list is seen by every other holder of
 * that list.
 */
package com.telvinor.android.requests.result;

import java.util.List;

/**
 * The payment methods saved for the customer, and the special ones.
 */
public class RecurringPaymentRequestResult extends RequestResult {
    private final List<String> paymentMethodList;
    private final List<String> specialPaymentList;

    public RecurringPaymentRequestResult(List<String> paymentMethodList, List<String> specialPaymentList) {
        this.paymentMethodList = paymentMethodList;
        this.specialPaymentList = specialPaymentList;
    }

    public List<String> getPaymentMethodList() {
        return paymentMethodList;
    }

    public List<String> getSpecialPaymentList() {
        return specialPaymentList;
    }
}
