/*
 * Wraps one Order from a history details reply. getOrder returns the same Order reference given to
 * the constructor, so changes made to it are shared.
 */
package com.telvinor.android.requests.result;

import com.telvinor.android.data.Order;

/**
 * The order, filled with its details.
 */
public class HistoryDetailsRequestResult extends RequestResult {
    private final Order order;

    public HistoryDetailsRequestResult(Order order) {
        this.order = order;
    }

    public Order getOrder() {
        return order;
    }
}
