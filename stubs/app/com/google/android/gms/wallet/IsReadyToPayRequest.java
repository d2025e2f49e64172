// Stands in for com.google.android.gms.wallet.IsReadyToPayRequest (Google Pay).
package com.google.android.gms.wallet;

public class IsReadyToPayRequest {
    public static IsReadyToPayRequest fromJson(String json) {
        return new IsReadyToPayRequest();
    }
}
