/*
 * Fills the Order given to the constructor with the details read from the reply, and returns that
 * same object inside the result. The caller's order is therefore changed in place.
 */
package com.telvinor.android.requests.parser.xml;

import com.telvinor.android.data.Address;
import com.telvinor.android.data.Choice;
import com.telvinor.android.data.Order;
import com.telvinor.android.data.Product;
import com.telvinor.android.data.ProductSize;
import com.telvinor.android.requests.result.HistoryDetailsRequestResult;
import com.telvinor.android.requests.result.RequestResult;

import java.util.ArrayList;

/**
 * Reads an order's details (od) into the order asked for: order number (on), food tracker URL (ft), delivery address (ad: pc, la, lo), products (pr: name nm, size and choice ids id).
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
        // The address is optional. When it is present, la and lo must hold numbers:
        // Double.parseDouble throws NumberFormatException on bad text and NullPointerException
        // when the child is missing.
        Node ad = root.child("ad");
        if (ad != null) {
            Address address = new Address();
            address.setPostcode(ad.text("pc"));
            address.setLatitude(Double.parseDouble(ad.text("la")));
            address.setLongitude(Double.parseDouble(ad.text("lo")));
            order.setAddress(address);
        }
        ArrayList<Product> products = new ArrayList<>();
        for (Node node : root.children("pr")) {
            Product product = new Product();
            product.setName(node.text("nm"));
            // The id text lists the size id first and then the choice ids, separated by commas.
            // For example "12,4,7" gives size 12 with choices 4 and 7, while a lone "12" gives
            // size 12 and no choices.
            String[] ids = node.text("id").split(",");
            ProductSize size = new ProductSize();
            size.setSizeid(ids[0]);
            product.setSelectedSize(size);
            ArrayList<Choice> choices = new ArrayList<>();
            for (int i = 1; i < ids.length; i++) {
                Choice choice = new Choice();
                choice.setChoiceID(ids[i]);
                choices.add(choice);
            }
            product.setSelectedChoices(choices);
            products.add(product);
        }
        // This replaces the order's products even when the reply lists none, which leaves an empty
        // list.
        order.setProducts(products);
        return new HistoryDetailsRequestResult(order);
    }
}
