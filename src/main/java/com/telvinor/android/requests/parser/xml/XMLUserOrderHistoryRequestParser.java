package com.telvinor.android.requests.parser.xml;

import com.telvinor.android.data.Order;
import com.telvinor.android.requests.result.RequestResult;
import com.telvinor.android.requests.result.UserOrderHistoryRequestResult;

import java.util.ArrayList;

/**
 * Reads a page of the order history (oh): each order (or) with id, order number (on), food tracker
 * URL (ft), restaurant (rd) and the time it was ordered (dt).
 */
public class XMLUserOrderHistoryRequestParser extends XMLRequestParser {

    @Override
    protected RequestResult read(Node root) {
        ArrayList<Order> orders = new ArrayList<>();
        for (Node node : root.children("or")) {
            Order order = new Order();
            order.setId(node.text("id"));
            order.setOrderNumber(node.text("on"));
            order.setFoodTrackUrl(node.text("ft"));
            order.setDeliveryTime(node.text("dt"));
            if (node.child("rd") != null) {
                order.setRestaurant(XMLRestaurantDataRequestParser.restaurant(node.child("rd")));
            }
            orders.add(order);
        }
        return new UserOrderHistoryRequestResult(orders);
    }
}
