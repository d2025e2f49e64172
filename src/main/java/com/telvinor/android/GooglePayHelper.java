package com.telvinor.android;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the Google Pay API (version 2) requests of the checkout.
 */
public class GooglePayHelper {

    private static JSONObject getBaseRequest() throws JSONException {
        return new JSONObject().put("apiVersion", 2).put("apiVersionMinor", 0);
    }

    private static JSONObject getCardPaymentMethod() throws JSONException {
        JSONObject parameters = new JSONObject()
                .put("allowedAuthMethods", new JSONArray().put("PAN_ONLY").put("CRYPTOGRAM_3DS"))
                .put("allowedCardNetworks", new JSONArray().put("MASTERCARD").put("VISA"));
        return new JSONObject().put("type", "CARD").put("parameters", parameters);
    }

    /**
     * The readiness request; null only if the JSON cannot be built.
     */
    public static JSONObject getIsReadyToPayRequest() {
        try {
            return getBaseRequest().put("allowedPaymentMethods", new JSONArray().put(getCardPaymentMethod()));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The payment request for an amount; the merchant is the platform of the country, the
     * gateway merchant id its internal country code.
     */
    public static JSONObject getPaymentDataRequest(Activity activity, String countryInternalCode, String totalPrice,
                                                   String currencyCode, String platformName) throws JSONException {
        JSONObject tokenization = new JSONObject().put("type", "PAYMENT_GATEWAY").put("parameters",
                new JSONObject().put("gateway", activity.getPackageName()).put("gatewayMerchantId", platformName + countryInternalCode));
        JSONObject transaction = new JSONObject().put("totalPrice", totalPrice)
                .put("totalPriceStatus", "FINAL").put("currencyCode", currencyCode);
        return getBaseRequest()
                .put("allowedPaymentMethods", new JSONArray().put(getCardPaymentMethod().put("tokenizationSpecification", tokenization)))
                .put("transactionInfo", transaction)
                .put("merchantInfo", new JSONObject().put("merchantName", platformName));
    }
}
