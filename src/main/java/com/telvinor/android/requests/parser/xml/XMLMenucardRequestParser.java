/*
 * Builds a Menu from the reply tree and pairs it with the restaurant that
 * XMLRestaurantDataRequestParser reads from the same root, plus the server time and weekday. read
 * walks mc/cs and passes each category to category, each product to product and each size to size;
 * sizes and choices share foodInformation, and both discount lists go through discounts. Missing
 * prices become zero through XMLCheckVoucherRequestParser.amount, while missing discount values
 * become null through decimal.
 */
package com.telvinor.android.requests.parser.xml;

import com.telvinor.android.data.Category;
import com.telvinor.android.data.Choice;
import com.telvinor.android.data.DeliveryWindow;
import com.telvinor.android.data.FoodInformation;
import com.telvinor.android.data.Discount;
import com.telvinor.android.data.Menu;
import com.telvinor.android.data.PlasticBag;
import com.telvinor.android.data.Product;
import com.telvinor.android.data.ProductSize;
import com.telvinor.android.data.Sidedish;
import com.telvinor.android.requests.result.MenucardRequestResult;
import com.telvinor.android.requests.result.RequestResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a restaurant with its menu (rd, menu in mc), the server's time (ct) and weekday (wd).
 * The menu's names are those of MenuLegacy: mc/cs with categories ct, today's discounts ks/kk and
 * all discounts ak/kk; popular dish size ids pd/id; the plastic bag mc/pb.
 */
public class XMLMenucardRequestParser extends XMLRequestParser {

    @Override
    protected RequestResult read(Node root) {
        Menu menu = new Menu();
        Node mc = root.child("mc");
        // Without mc or cs the menu gets no categories or discounts, but popular dishes and the
        // restaurant are still read.
        Node cs = mc == null ? null : mc.child("cs");
        if (cs != null) {
            for (Node ct : cs.children("ct")) {
                menu.getCategories().add(category(ct));
            }
            // Today's discounts are added to the list the menu already holds, while all discounts
            // replace that field with a new list; a missing ks or ak yields an empty list.
            menu.getDiscounts().addAll(discounts(cs.child("ks")));
            menu.setAllDiscounts(discounts(cs.child("ak")));
        }
        if (root.child("pd") != null) {
            List<String> popular = new ArrayList<>();
            // pd sits directly under the root, not under mc. The whole text of each id is trimmed
            // and kept.
            for (Node id : root.child("pd").children("id")) {
                popular.add(id.text.toString().trim());
            }
            menu.setPopularDishes(popular);
        }
        Node pb = mc == null ? null : mc.child("pb");
        if (pb != null) {
            PlasticBag bag = new PlasticBag();
            bag.setId(pb.text("id"));
            bag.setDeliveryMethod(pb.text("ah"));
            bag.setDeliveryPrice(XMLCheckVoucherRequestParser.amount(pb.text("pc")));
            bag.setPickupPrice(XMLCheckVoucherRequestParser.amount(pb.text("tc")));
            // A missing np means zero products per bag; np holding non-numeric text throws
            // NumberFormatException.
            bag.setProductsPerBag(pb.text("np") == null ? 0 : Integer.parseInt(pb.text("np")));
            menu.setPlasticBag(bag);
        }
        // The restaurant is read from the root itself, so its fields are expected as direct
        // children of the root.
        return new MenucardRequestResult(XMLRestaurantDataRequestParser.restaurant(root), menu, root.text("ct"), root.text("wd"));
    }

    /** ct: id, nm, ds, cti (image), ps/pr products, ao/dr opening windows (od weekday, ru: st, en). */
    private static Category category(Node ct) {
        Category category = new Category();
        category.setCatid(ct.text("id"));
        category.setName(ct.text("nm"));
        category.setDescription(ct.text("ds"));
        category.setImageURL(ct.text("cti"));
        if (ct.child("ps") != null) {
            for (Node pr : ct.child("ps").children("pr")) {
                category.getProductlist().add(product(pr));
            }
        }
        // Each ru range becomes its own window that carries the weekday of its dr. A dr with two
        // ranges gives two windows on the same weekday, and a dr with none gives nothing.
        if (ct.child("ao") != null) {
            ArrayList<DeliveryWindow> windows = new ArrayList<>();
            for (Node dr : ct.child("ao").children("dr")) {
                for (Node ru : dr.children("ru")) {
                    DeliveryWindow window = new DeliveryWindow();
                    window.setWeekday(dr.text("od"));
                    window.setStartTime(ru.text("st"));
                    window.setEndTime(ru.text("en"));
                    windows.add(window);
                }
            }
            category.setAllAvailabilityTimes(windows);
        }
        return category;
    }

    /** pr: id, nm, ds, pu (image); the product is its own first size, as in MenuLegacy, and sz/pr of the same shape its other sizes. */
    private static Product product(Node pr) {
        Product product = new Product();
        product.setName(pr.text("nm"));
        product.setPhotourl(pr.text("pu"));
        // children returns a fresh list, so inserting into it changes nothing in the tree. The
        // product element goes first: a pr with two sz/pr children yields three sizes, and the
        // first takes the product's own id, name and prices.
        List<Node> sizes = pr.child("sz") == null ? new ArrayList<Node>() : pr.child("sz").children("pr");
        sizes.add(0, pr);
        for (Node sz : sizes) {
            // The product node is passed along as the fallback for the description, food
            // information and side dishes of every size.
            product.getSizesList().add(size(sz, pr));
        }
        return product;
    }

    /** A size: id, nm, ds (else the product's), pc/tc prices, ah method, xfm, fai food information (al/ad ids, nf), side dishes ss/sz (nm, tp, cc/ch choices with fai). */
    private static ProductSize size(Node sz, Node pr) {
        ProductSize size = new ProductSize();
        size.setSizeid(sz.text("id"));
        size.setName(sz.text("nm"));
        // A size lacking its own description, fai or ss uses the product's; for the product
        // itself, as first size, both sides are the same node.
        size.setProductDescription(sz.text("ds") != null ? sz.text("ds") : pr.text("ds"));
        size.setDeliveryPrice(XMLCheckVoucherRequestParser.amount(sz.text("pc")));
        size.setPickupPrice(XMLCheckVoucherRequestParser.amount(sz.text("tc")));
        size.setDeliveryMethod(sz.text("ah"));
        size.setExcludedFromMinimum(sz.flag("xfm"));
        // foodInformation adds into the lists that the size's FoodInformation already holds,
        // rather than setting new ones.
        foodInformation(sz.child("fai") != null ? sz.child("fai") : pr.child("fai"), size.getFoodInformation());
        Node ss = sz.child("ss") != null ? sz.child("ss") : pr.child("ss");
        if (ss != null) {
            ArrayList<Sidedish> sidedishes = new ArrayList<>();
            for (Node group : ss.children("sz")) {
                Sidedish sidedish = new Sidedish();
                sidedish.setName(group.text("nm"));
                sidedish.setType(group.text("tp"));
                if (group.child("cc") != null) {
                    for (Node ch : group.child("cc").children("ch")) {
                        Choice choice = new Choice();
                        choice.setChoiceID(ch.text("id"));
                        choice.setName(ch.text("nm"));
                        // A missing choice price becomes zero, as it does for sizes.
                        choice.setDeliveryPrice(XMLCheckVoucherRequestParser.amount(ch.text("pc")));
                        choice.setPickupPrice(XMLCheckVoucherRequestParser.amount(ch.text("tc")));
                        choice.setExcludedFromMinimum(ch.flag("xfm"));
                        foodInformation(ch.child("fai"), choice.getFoodInformation());
                        sidedish.getChoices().add(choice);
                    }
                }
                sidedishes.add(sidedish);
            }
            size.setSidedishesList(sidedishes);
        }
        return size;
    }

    /** fai: allergen (al) and additive (ad) ids, nutrition facts (nf). */
    private static void foodInformation(Node fai, FoodInformation info) {
        if (fai != null) {
            // Both groups share one loop, and the group name decides the target list: al ids go to
            // allergens and ad ids to additives.
            for (String group : new String[]{"al", "ad"}) {
                // A missing group element counts as an empty list of ids, so only al or ad
                // elements that are present add anything.
                for (Node id : fai.child(group) == null ? new ArrayList<Node>() : fai.child(group).children("id")) {
                    (group.equals("al") ? info.getAllergensIdList() : info.getAdditivesIdList()).add(id.text.toString().trim());
                }
            }
            // The nutrition facts stay null when nf is absent.
            info.setNutritionFacts(fai.text("nf"));
        }
    }

    /** kk: nm, tp, ddm, is, dn, en, do, pr, da, dp, wd (weekday), kg/ki size ids (an empty ki starts a new group). */
    private static List<Discount> discounts(Node list) {
        List<Discount> discounts = new ArrayList<>();
        if (list == null) {
            return discounts;
        }
        for (Node kk : list.children("kk")) {
            Discount discount = new Discount();
            discount.setName(kk.text("nm"));
            discount.setType(kk.text("tp"));
            discount.setWeekday(kk.text("wd"));
            // The delivery mode is set only when ddm is present, so otherwise the Discount keeps
            // its own default; a non-numeric ddm throws NumberFormatException.
            if (kk.text("ddm") != null) {
                discount.setDeliveryMode(Integer.parseInt(kk.text("ddm")));
            }
            discount.setCalculateSideDishes(kk.flag("is"));
            discount.setProductNumber(kk.text("dn"));
            discount.setRepeat(kk.flag("en"));
            // Unlike prices elsewhere, discount values go through decimal, so a missing or empty
            // value stays null rather than becoming zero.
            discount.setMinimumAmount(decimal(kk.text("do")));
            discount.setPrice(decimal(kk.text("pr")));
            discount.setAmount(decimal(kk.text("da")));
            discount.setPercentage(decimal(kk.text("dp")));
            // ki entries are split into groups at each empty ki: ki texts 3, 4, empty, 5 give
            // groups [3, 4] and [5]. An empty ki closes the current group even when that group is
            // empty, so two empty ki in a row add an empty group.
            ArrayList<String> group = new ArrayList<>();
            if (kk.child("kg") != null) {
                for (Node ki : kk.child("kg").children("ki")) {
                    String id = ki.text.toString().trim();
                    if (id.isEmpty()) {
                        discount.getIDGroups().add(group);
                        group = new ArrayList<>();
                    } else {
                        group.add(id);
                    }
                }
            }
            // The last group has no empty ki to close it, so it is added here unless it is empty.
            if (!group.isEmpty()) {
                discount.getIDGroups().add(group);
            }
            discounts.add(discount);
        }
        return discounts;
    }

    /**
     * Returns null for absent or empty text; any other text that BigDecimal cannot parse throws
     * NumberFormatException.
     */
    private static java.math.BigDecimal decimal(String text) {
        return text == null || text.isEmpty() ? null : new java.math.BigDecimal(text);
    }
}
