/*
 * Turns a parsed reply node into a RestaurantDataRequestResult. read builds the restaurant through
 * restaurant and adds three values read from the root. restaurant fills a RestaurantDetails block
 * by block. It hands each delivery or pickup block to deliveryType and each cost table to costs,
 * and converts every money value with XMLCheckVoucherRequestParser.amount. restaurant is
 * package-visible and static, so XMLUserOrderHistoryRequestParser reuses it for the rd node of
 * each order.
 */
package com.telvinor.android.requests.parser.xml;

import com.telvinor.android.data.DeliveryCosts;
import com.telvinor.android.data.DeliveryType;
import com.telvinor.android.data.DeliveryWindow;
import com.telvinor.android.data.PaymentMethod;
import com.telvinor.android.data.PostcodeArea;
import com.telvinor.android.data.RestaurantDetails;
import com.telvinor.android.requests.result.RequestResult;
import com.telvinor.android.requests.result.RestaurantDataRequestResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a restaurant's checkout data (rd), with the server's time (ct), weekday (wd) and whether
 * the e-mail field is to be cleared (ce).
 */
public class XMLRestaurantDataRequestParser extends XMLRequestParser {

    @Override
    protected RequestResult read(Node root) {
        // restaurant is given the root node itself, so ri, nm and the other restaurant tags are
        // looked up as children of the root, next to ct, wd and ce.
        return new RestaurantDataRequestResult(restaurant(root), root.text("ct"), root.text("wd"), root.flag("ce"));
    }

    /**
     * A restaurant (rd): id (ri), name (nm), branch (bn), cache key (ck), logo (oo/lu), address (ad: pc, tn, st, la, lo),
     * delivery method (dm: ah order methods; dl and pu with oc open status, oa order ahead, mp meal prep
     * minutes, ti today's windows with st, et),
     * delivery costs (dc: co with fr, to, ct; ma minimum amount), postcode areas (dd/da: pp/pc postcodes, ma, co),
     * payment methods (pm/me: id, fc, pc).
     */
    static RestaurantDetails restaurant(Node node) {
        // costs appends into the list that getDeliveryCosts and getPostcodeList return, so
        // RestaurantDetails and PostcodeArea must supply those lists before anything is added.
        RestaurantDetails restaurant = new RestaurantDetails();
        restaurant.setId(node.text("ri"));
        restaurant.setName(node.text("nm"));
        restaurant.setBranchName(node.text("bn"));
        restaurant.setCacheKey(node.text("ck"));
        // The logo URL is set only when oo exists; otherwise it keeps its default value.
        if (node.child("oo") != null) {
            restaurant.setLogoUrl(node.child("oo").text("lu"));
        }
        // When ad is missing, postcode, city, street and coordinates stay unset. Latitude and
        // longitude are stored as text, not parsed into numbers.
        Node address = node.child("ad");
        if (address != null) {
            restaurant.setPostcode(address.text("pc"));
            restaurant.setCity(address.text("tn"));
            restaurant.setStreet(address.text("st"));
            restaurant.setLatitude(address.text("la"));
            restaurant.setLongitude(address.text("lo"));
        }
        // The ah string is stored as received. dl and pu are each optional and are parsed by the
        // same deliveryType, so delivery and pickup info share one shape.
        Node method = node.child("dm");
        if (method != null) {
            restaurant.setOrderMethods(method.text("ah"));
            if (method.child("dl") != null) {
                restaurant.setDeliverInfo(deliveryType(method.child("dl")));
            }
            if (method.child("pu") != null) {
                restaurant.setPickUpInfo(deliveryType(method.child("pu")));
            }
        }
        // The minimum amount and the cost ranges are read only when dc exists. Without dc the
        // restaurant-wide costs list gets no entries.
        Node costs = node.child("dc");
        if (costs != null) {
            restaurant.setMinimumAmount(XMLCheckVoucherRequestParser.amount(costs.text("ma")));
            costs(costs, restaurant.getDeliveryCosts());
        }
        if (node.child("dd") != null) {
            // The postcode costs list is replaced with a new one only when dd is present. Each da
            // becomes one PostcodeArea with its own minimum and its own cost ranges, read by the
            // same costs helper.
            restaurant.setPostcodeCosts(new ArrayList<>());
            for (Node area : node.child("dd").children("da")) {
                PostcodeArea postcodeArea = new PostcodeArea();
                postcodeArea.setMinimumAmount(XMLCheckVoucherRequestParser.amount(area.text("ma")));
                if (area.child("pp") != null) {
                    // Postcodes come from the raw text of each pc node and are trimmed, unlike the
                    // fields read through text(tag). For example, " A1 " is stored as "A1".
                    for (Node postcode : area.child("pp").children("pc")) postcodeArea.getPostcodeList().add(postcode.text.toString().trim());
                }
                costs(area, postcodeArea.getDeliveryCosts());
                restaurant.getPostcodeCosts().add(postcodeArea);
            }
        }
        // setPaymentMethods is always called, with an empty list when pm is missing. Fixed and
        // percentage costs both go through amount.
        ArrayList<PaymentMethod> paymentMethods = new ArrayList<>();
        if (node.child("pm") != null) {
            for (Node payment : node.child("pm").children("me")) {
                PaymentMethod paymentMethod = new PaymentMethod();
                paymentMethod.setId(payment.text("id"));
                paymentMethod.setFixedCosts(XMLCheckVoucherRequestParser.amount(payment.text("fc")));
                paymentMethod.setPercentageCosts(XMLCheckVoucherRequestParser.amount(payment.text("pc")));
                paymentMethods.add(paymentMethod);
            }
        }
        restaurant.setPaymentMethods(paymentMethods);
        return restaurant;
    }

    /**
     * Appends one DeliveryCosts per co child, in document order, with from, to and cost amounts.
     * It adds to out rather than replacing its contents. It serves both the dc block and each da
     * area.
     */
    private static void costs(Node node, List<DeliveryCosts> out) {
        for (Node range : node.children("co")) {
            DeliveryCosts deliveryCosts = new DeliveryCosts();
            deliveryCosts.setFrom(XMLCheckVoucherRequestParser.amount(range.text("fr")));
            deliveryCosts.setTo(XMLCheckVoucherRequestParser.amount(range.text("to")));
            deliveryCosts.setCosts(XMLCheckVoucherRequestParser.amount(range.text("ct")));
            out.add(deliveryCosts);
        }
    }

    /**
     * Open status and order-ahead are kept as text. The meal prep amount is narrowed to an int
     * with intValue, which drops any fractional part.
     */
    private static DeliveryType deliveryType(Node node) {
        DeliveryType deliveryType = new DeliveryType();
        deliveryType.setOpenClosed(node.text("oc"));
        deliveryType.setOrderAhead(node.text("oa"));
        deliveryType.setMealPrepTime(XMLCheckVoucherRequestParser.amount(node.text("mp")).intValue());
        // The window list is always created and set, and is empty when the node has no ti
        // children.
        ArrayList<DeliveryWindow> today = new ArrayList<>();
        for (Node time : node.children("ti")) {
            DeliveryWindow window = new DeliveryWindow();
            window.setStartTime(time.text("st"));
            window.setEndTime(time.text("et"));
            today.add(window);
        }
        deliveryType.setTimes_today(today);
        return deliveryType;
    }
}
