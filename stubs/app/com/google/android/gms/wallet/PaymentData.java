// Stands in for com.google.android.gms.wallet.PaymentData (Google Pay): the JSON the payment sheet
// returned in its result intent.
package com.google.android.gms.wallet;

import android.content.Intent;

public class PaymentData {
    private static final String EXTRA = "com.google.android.gms.wallet.PaymentData";
    private final String json;

    private PaymentData(String json) {
        this.json = json;
    }

    public static PaymentData getFromIntent(Intent intent) {
        String json = intent == null ? null : intent.getStringExtra(EXTRA);
        return json == null ? null : new PaymentData(json);
    }

    public String toJson() {
        return json;
    }
}
