package com.telvinor.android.requests.parser.xml;

import com.telvinor.android.requests.result.OnlinePaymentStatusRequestResult;
import com.telvinor.android.requests.result.RequestResult;

/**
 * Reads a paid order (ps): order id (oi), order number (on), cid, client id (ci) and its restaurant (rd).
 */
public class XMLOnlinePaymentStatusRequestParser extends XMLRequestParser {

    @Override
    protected RequestResult read(Node root) {
        return new OnlinePaymentStatusRequestResult(root.text("oi"), root.text("on"), root.text("cid"), root.text("ci"),
                root.child("rd") == null ? null : XMLRestaurantDataRequestParser.restaurant(root.child("rd")));
    }
}
