package com.telvinor.android.requests.parser.xml;

import com.telvinor.android.data.Order;
import com.telvinor.android.requests.result.HistoryDetailsRequestResult;
import com.telvinor.android.requests.result.RequestResult;

/**
 * Reads an order's details (od) into the order asked for: order number (on), food tracker URL (ft).
 */
public class XMLHistoryDetailsRequestParser extends XMLRequestParser {
    private final Order order;

    public XMLHistoryDetailsRequestParser(Order order) {
        this.order = order;
    }

    @Override
    protected RequestResult read(Node root) {
        order.setOrderNumber(root.text("on"));
        order.setFoodTrackUrl(root.text("ft"));
        return new HistoryDetailsRequestResult(order);
    }
}
