// Stands in for com.google.android.gms.wallet.PaymentDataRequest (Google Pay).
package com.google.android.gms.wallet;

public class PaymentDataRequest {
    public static PaymentDataRequest fromJson(String json) {
        return new PaymentDataRequest();
    }
}
