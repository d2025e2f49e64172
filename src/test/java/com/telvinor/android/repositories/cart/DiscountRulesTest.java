/*
 * Builds carts of single-size products, configures each discount type with the rule helper and
 * compares the CartDiscount rows from validateDiscount as "price/movPrice" strings. product gives
 * each size equal delivery and pickup prices, so only the rule and the delivery type change the
 * result. rule reads each group argument as a comma-separated list of size ids, one list per slot
 * of the rule. The last test goes through Cart.update with a Menu, so an auto-added product counts
 * toward the order minimum.
 */
package com.telvinor.android.repositories.cart;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.telvinor.android.repositories.cart.model.Cart;
import com.telvinor.android.repositories.cart.model.cartitems.CartDiscount;
import com.telvinor.android.repositories.cart.model.cartitems.CartProduct;
import com.telvinor.android.repositories.enums.DeliveryType;
import com.telvinor.android.repositories.enums.OpeningStatus;
import com.telvinor.android.repositories.menu.model.Category;
import com.telvinor.android.repositories.menu.model.Menu;
import com.telvinor.android.repositories.menu.model.discounts.CombinationDiscount;
import com.telvinor.android.repositories.menu.model.discounts.DiscountAbstract;
import com.telvinor.android.repositories.menu.model.discounts.DiscountAbstract.CalculationType;
import com.telvinor.android.repositories.menu.model.discounts.NthDiscount;
import com.telvinor.android.repositories.menu.model.discounts.OrderDiscount;
import com.telvinor.android.repositories.menu.model.discounts.ProductDiscount;
import com.telvinor.android.repositories.menu.model.products.Addition;
import com.telvinor.android.repositories.menu.model.products.AutoAddProduct;
import com.telvinor.android.repositories.menu.model.products.ProductGroup;
import com.telvinor.android.repositories.menu.model.products.ProductSize;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DiscountRulesTest {

    private static CartProduct product(String sizeId, String price, int amount) {
        Category category = new Category();
        category.setOpeningStatus(OpeningStatus.OPEN);
        ProductGroup group = new ProductGroup();
        // Group id and name come from the size id: size "a" gives group "ga" and name "Pa", as
        // checked in the combination test.
        group.setId("g" + sizeId);
        group.setName("P" + sizeId);
        group.setCategory(category);
        ProductSize size = new ProductSize();
        size.setId(sizeId);
        size.setDeliveryPrice(new BigDecimal(price));
        size.setPickupPrice(new BigDecimal(price));
        // Valid for both delivery and pickup, so the same cart can be validated both ways.
        size.setDeliveryType(DeliveryType.DELIVERY_AND_PICKUP);
        CartProduct product = new CartProduct(group, size);
        product.setAmount(amount);
        return product;
    }

    private static Cart cart(CartProduct... products) {
        Cart cart = new Cart();
        for (CartProduct product : products) {
            cart.add(product);
        }
        return cart;
    }

    private static <T extends DiscountAbstract> T rule(T discount, CalculationType type, String amount, String... groups) {
        // The class name serves as id and name, and it is also the key under which the order test
        // puts the discount into the menu.
        discount.setId(discount.getClass().getSimpleName());
        discount.setName(discount.getId());
        discount.setDeliveryType(DeliveryType.DELIVERY_AND_PICKUP);
        discount.setCalculationType(type);
        discount.setAmount(new BigDecimal(amount));
        ArrayList<ArrayList<String>> sizeIds = new ArrayList<>();
        for (String group : groups) {
            // "a,b" becomes one slot holding both sizes, while separate arguments "a" and "b" make
            // two slots.
            sizeIds.add(new ArrayList<>(Arrays.asList(group.split(","))));
        }
        discount.setSizeIds2D(sizeIds);
        return discount;
    }

    /** Each row as "price/movPrice". */
    private static List<String> rows(List<CartDiscount> discounts) {
        List<String> rows = new ArrayList<>();
        for (CartDiscount discount : discounts) {
            // toPlainString prints a zero without a scale as "0", as in the pickup rows.
            rows.add(discount.getPrice().toPlainString() + "/" + discount.getMovPrice().toPlainString());
        }
        return rows;
    }

    @Test
    public void productDiscountGivesEachUnitItsSpecialPrice() {
        // A special price of 6.00 on a 10.00 unit gives a 4.00 discount per unit of size "a"; size
        // "b" is untouched.
        ProductDiscount discount = rule(new ProductDiscount(), CalculationType.SPECIAL_PRICE, "6.00", "a");
        Cart cart = cart(product("a", "10.00", 1), product("a", "10.00", 1), product("b", "4.00", 1));
        assertEquals(List.of("4.00/4.00", "4.00/4.00"), rows(discount.validateDiscount(cart, DeliveryType.DELIVERY)));
        // For pickup the discount stays 4.00, but the movPrice drops to 0.
        assertEquals(List.of("4.00/0", "4.00/0"), rows(discount.validateDiscount(cart, DeliveryType.PICKUP)));
        // at most one, also for a line of three units
        ProductDiscount once = rule(new Gson().fromJson("{\"discountNumber\":1}", ProductDiscount.class), CalculationType.SPECIAL_PRICE, "6.00", "a");
        assertEquals(List.of("4.00/4.00"), rows(once.validateDiscount(cart(product("a", "10.00", 3)), DeliveryType.DELIVERY)));
    }

    @Test
    public void nthDiscountTakesTheCheapestUnitOfEachFullGroup() {
        // Every 2nd unit at 50% over sizes a and b: the cart holds 5 units (3 at 10.00 and 2 at
        // 4.00).
        NthDiscount discount = rule(new NthDiscount(), CalculationType.PERCENTAGE, "50", "a,b");
        discount.setNth(2);
        Cart cart = cart(product("a", "10.00", 3), product("b", "4.00", 2));
        // Without repeat only one full pair counts, and its cheapest unit gives 4.00 × 50% = 2.00.
        assertEquals(List.of("2.00/2.00"), rows(discount.validateDiscount(cart, DeliveryType.DELIVERY)));
        discount.setRepeat(true);
        // With repeat the 5 units form 2 full pairs, giving two rows of 2.00, each from a 4.00
        // unit.
        assertEquals(List.of("2.00/2.00", "2.00/2.00"), rows(discount.validateDiscount(cart, DeliveryType.DELIVERY)));
    }

    @Test
    public void combinationDiscountCountsCompleteSets() {
        CombinationDiscount discount = rule(new CombinationDiscount(), CalculationType.AMOUNT, "3.00", "a", "b");
        // Three a's and two b's make 2 complete sets, so two rows of the flat 3.00.
        List<CartDiscount> rows = discount.validateDiscount(cart(product("a", "10.00", 3), product("b", "4.00", 2)), DeliveryType.DELIVERY);
        assertEquals(List.of("3.00/3.00", "3.00/3.00"), rows(rows));
        assertEquals("Pa, Pb", rows.get(1).getProductNames());
        // groups a and a, with c between two lines of a: the set is the two a's
        CombinationDiscount twoOfA = rule(new CombinationDiscount(), CalculationType.PERCENTAGE, "10", "a", "a");
        CartProduct plain = product("a", "10.00", 1);
        Addition cheese = new Addition();
        cheese.setId("x");
        CartProduct withCheese = new CartProduct(plain.getProductGroup(), plain.getProductSize(), new ArrayList<>(List.of(cheese)));
        // The plain 10.00 line and the cheese line of the same size form the set despite the c
        // line between them: 10% of 20.00 = 2.00.
        assertEquals(List.of("2.00/2.00"), rows(twoOfA.validateDiscount(cart(plain, product("c", "4.00", 1), withCheese), DeliveryType.DELIVERY)));
    }

    @Test
    public void orderDiscountNeedsTheMinimumWithAutoAddProducts() {
        // No size groups, so the rule applies to the whole order once it reaches the 20.00
        // minimum.
        OrderDiscount discount = rule(new OrderDiscount(), CalculationType.PERCENTAGE, "10");
        discount.setMinAmount(new BigDecimal("20.00"));
        AutoAddProduct bag = new AutoAddProduct();
        bag.setDeliveryPrice(new BigDecimal("0.10"));
        bag.setDeliveryType(DeliveryType.DELIVERY);
        Menu menu = new Menu();
        menu.getDiscounts().put(discount.getId(), discount);
        menu.getAutoAddProducts().put("bag", bag);
        // The products alone total 19.95, just under the minimum.
        Cart cart = cart(product("a", "10.00", 1), product("b", "9.95", 1));

        cart.update(menu, DeliveryType.DELIVERY);
        // For delivery the 0.10 bag is added: 20.05 reaches the minimum, and 10% of it is 2.005,
        // shown as 2.01 with a movPrice of 0.
        assertEquals(List.of("2.01/0"), rows(cart.getDiscounts()));
        cart.update(menu, DeliveryType.PICKUP);
        // The bag is delivery-only, so for pickup the cart stays at 19.95 and no discount applies.
        assertEquals(0, cart.getDiscounts().size());
    }
}
