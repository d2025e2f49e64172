package com.telvinor.android.data;

import java.io.Serializable;

/** Where an online payment continues: an in-app page, or the browser when external. */
public class PaymentUrl implements Serializable {
    private final String url;
    private final boolean external;

    public PaymentUrl(String url, boolean external) {
        this.url = url;
        this.external = external;
    }

    public String getUrl() { return url; }
    public boolean isExternal() { return external; }
}
