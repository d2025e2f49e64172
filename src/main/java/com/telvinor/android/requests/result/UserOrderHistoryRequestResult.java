/*
 * Wraps the orders built by XMLUserOrderHistoryRequestParser, one per or node, in reply order. The
 * list is empty, not null, when the reply has no orders.
 */
package com.telvinor.android.requests.result;

import com.telvinor.android.data.Order;
import java.util.ArrayList;

/**
 * A page of the order history.
 */
public class UserOrderHistoryRequestResult extends RequestResult {
    private final ArrayList<Order> orderList;

    public UserOrderHistoryRequestResult(ArrayList<Order> orderList) {
        this.orderList = orderList;
    }

    public ArrayList<Order> getOrderList() {
        return orderList;
    }
}
