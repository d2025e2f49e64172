/*
 * Computes the money amounts of a cart order, all as BigDecimal, from the cart's products, the
 * menu's discounts and plastic bag rule, the restaurant's delivery cost brackets and payment
 * methods, and the cart's voucher. calculateOrderTotal chains the steps in a fixed order: product
 * total, bag costs, menu discounts, delivery costs, voucher and transaction costs. Each step after
 * the first works on the running total left by the step before, so changing the order changes the
 * result. calculateAllDiscounts dispatches each menu discount to one of four type handlers. When
 * given a non-null list, the handlers record each positive discount in it as an ActiveDiscount. No
 * state is kept between calls.
 */
package com.telvinor.android;

import com.telvinor.android.data.ActiveDiscount;
import com.telvinor.android.data.Cart;
import com.telvinor.android.data.Choice;
import com.telvinor.android.data.DeliveryCosts;
import com.telvinor.android.data.Discount;
import com.telvinor.android.data.Menu;
import com.telvinor.android.data.PaymentMethod;
import com.telvinor.android.data.Product;
import com.telvinor.android.data.RestaurantDetails;
import com.telvinor.android.data.Voucher;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CartTools {
    /**
     * Discounts are computed without a record list and on the full product total. Delivery costs
     * are added only in mode 1 and are looked up with the already discounted total. The voucher
     * then sees the total including delivery, and transaction costs are computed on the amount
     * left after the voucher.
     */
    public static BigDecimal calculateOrderTotal(RestaurantDetails selectedRestaurant, Menu selectedRestaurantMenu, Cart cartInstance, int deliveryMode, boolean withVoucherDiscount, int selectedPaymentMethodId) {
        BigDecimal productsTotal = calculateCartTotal(cartInstance, deliveryMode, false);
        BigDecimal total = productsTotal.add(calculatePlasticBagCosts(selectedRestaurantMenu, deliveryMode, cartInstance.getSize(), productsTotal)).subtract(calculateAllDiscounts(selectedRestaurant, selectedRestaurantMenu, cartInstance, null, deliveryMode, false));
        if (selectedRestaurant.getDeliveryCosts() != null && deliveryMode == 1) {
            total = total.add(calculateDeliveryCosts(selectedRestaurant.getDeliveryCosts(), total));
        }
        if (withVoucherDiscount) {
            total = total.subtract(calculateVoucherDiscountAmount(cartInstance.getVoucher(), cartInstance, total));
        }
        return total.add(calculateTransactionCosts(selectedRestaurant.getPaymentMethods(), selectedPaymentMethodId, total));
    }

    /**
     * Unlike calculateOrderTotal, this leaves out bag, delivery and transaction costs and always
     * applies the voucher, so it yields only products minus menu discounts minus voucher.
     */
    public static BigDecimal calculateOrderTotalForTracking(RestaurantDetails selectedRestaurant, Menu selectedRestaurantMenu, Cart cartInstance, int deliveryMode) {
        BigDecimal productsTotal = calculateCartTotal(cartInstance, deliveryMode, false);
        BigDecimal total = productsTotal.subtract(calculateAllDiscounts(selectedRestaurant, selectedRestaurantMenu, cartInstance, null, deliveryMode, false));
        return total.subtract(calculateVoucherDiscountAmount(cartInstance.getVoucher(), cartInstance, total));
    }

    /**
     * Each product counts as its mode price plus the mode prices of its selected choices, e.g.
     * 10.00 with choices 1.50 and 0.50 gives 12.00. With ignoreMinimumExcludes set and a mode
     * other than 3, sizes and choices flagged as excluded from the minimum are left out. A null
     * cart gives zero.
     */
    public static BigDecimal calculateCartTotal(Cart cartInstance, int deliveryMode, boolean ignoreMinimumExcludes) {
        BigDecimal total = BigDecimal.ZERO;
        if (cartInstance != null) {
            for (Product product : cartInstance.getProductList()) {
                // Mode 3 overrides the exclusion flags, so every product counts in that mode.
                if (deliveryMode == 3 || !ignoreMinimumExcludes || !product.getSelectedSize().isExcludedFromMinimum()) {
                    BigDecimal productPrice = product.getPrice(deliveryMode);
                    if (product.getSelectedChoices() != null) {
                        for (Choice choice : product.getSelectedChoices()) {
                            if (deliveryMode == 3 || !ignoreMinimumExcludes || !choice.isExcludedFromMinimum()) {
                                productPrice = productPrice.add(choice.getPrice(deliveryMode));
                            }
                        }
                    }
                    total = total.add(productPrice);
                }
            }
        }
        return total;
    }

    /**
     * Returns zero when the cart or the menu is null. A discount applies when its mode is 2 or
     * equals deliveryMode. Types other than "1" to "4" are skipped, and the amounts of every
     * applying discount are summed. activeDiscountsList may be null; when it is not, the handlers
     * append to it, so the caller owns and may reuse it.
     */
    public static BigDecimal calculateAllDiscounts(RestaurantDetails selectedRestaurant, Menu selectedRestaurantMenu, Cart cartInstance, List<ActiveDiscount> activeDiscountsList, int deliveryMode, boolean ignoreMinimumExcludes) {
        BigDecimal total = BigDecimal.ZERO;
        if (!(cartInstance == null || selectedRestaurantMenu == null)) {
            ArrayList<Product> productList = cartInstance.getProductList();
            List<Discount> discountsList = selectedRestaurantMenu.getDiscounts();
            if (discountsList != null) {
                BigDecimal discountsSubtotal;
                for (Discount discount : discountsList) {
                    if (discount.getDeliveryMode() == 2 || discount.getDeliveryMode() == deliveryMode) {
                        if (discount.getType().equals("1")) {
                            discountsSubtotal = calculateDiscountTypeProduct(discount, activeDiscountsList, productList, deliveryMode, ignoreMinimumExcludes);
                        } else if (discount.getType().equals("2")) {
                            discountsSubtotal = calculateDiscountTypeNth(discount, activeDiscountsList, productList, deliveryMode, ignoreMinimumExcludes);
                        } else if (discount.getType().equals("3")) {
                            discountsSubtotal = calculateDiscountTypeCombination(discount, activeDiscountsList, productList, deliveryMode, ignoreMinimumExcludes);
                        } else if (discount.getType().equals("4")) {
                            discountsSubtotal = calculateDiscountTypeOrder(discount, activeDiscountsList, selectedRestaurant, selectedRestaurantMenu, cartInstance, deliveryMode, ignoreMinimumExcludes);
                        } else {
                            continue;
                        }
                        total = total.add(discountsSubtotal);
                    }
                }
            }
        }
        return total;
    }

    /**
     * Each cart product whose size id appears in the discount's id groups is discounted on its
     * own. Matching runs in group order, then id order, then cart order. productNumber caps how
     * many products are discounted; null means no cap. With productNumber "2" and three matches,
     * only the first two found get a discount.
     */
    private static BigDecimal calculateDiscountTypeProduct(Discount discount, List<ActiveDiscount> activeDiscountsList, List<Product> productList, int deliveryMode, boolean ignoreMinimumExcludes) {
        BigDecimal total = BigDecimal.ZERO;
        ArrayList<ArrayList<String>> discountsIds = discount.getIDGroups();
        if (discountsIds != null && discountsIds.size() > 0) {
            boolean countingDiscount = true;
            int discountedProductsCount = 0;
            for (ArrayList<String> group : discountsIds) {
                if (!countingDiscount) {
                    break;
                }
                for (String curProductId : group) {
                    if (!countingDiscount) {
                        break;
                    }
                    for (Product curProduct : productList) {
                        if (deliveryMode != 3 && ignoreMinimumExcludes && curProduct.getSelectedSize().isExcludedFromMinimum()) {
                            continue;
                        } else if (!countingDiscount) {
                            break;
                        } else if (curProduct.getSelectedSize().getSizeid().equals(curProductId)) {
                            BigDecimal productPrice = curProduct.getPrice(deliveryMode);
                            // Choice prices join the discounted price only when the discount asks
                            // for side dishes, and they follow the same exclusion rule as
                            // calculateCartTotal.
                            if (curProduct.getSelectedChoices() != null && discount.calculateSideDishes()) {
                                for (Choice choice : curProduct.getSelectedChoices()) {
                                    if (deliveryMode == 3 || !ignoreMinimumExcludes || !choice.isExcludedFromMinimum()) {
                                        productPrice = productPrice.add(choice.getPrice(deliveryMode));
                                    }
                                }
                            }
                            BigDecimal curDiscountAmount = calculateSingleDiscountAmount(discount, productPrice);
                            total = total.add(curDiscountAmount);
                            if (curDiscountAmount.compareTo(BigDecimal.ZERO) > 0 && activeDiscountsList != null) {
                                activeDiscountsList.add(new ActiveDiscount(discount, curDiscountAmount));
                            }
                            discountedProductsCount++;
                            // Stop once the maximum number of discounted products is reached
                            if (!(discount.getProductNumber() == null || discountedProductsCount < Integer.parseInt(discount.getProductNumber()))) {
                                countingDiscount = false;
                            }
                        }
                    }
                }
            }
        }
        return total;
    }

    /**
     * Collects the price of every matching product, takes its base price from the selected size,
     * and keeps the list sorted ascending. The i-th set of productNumber products earns one
     * discount on the i-th cheapest price. With productNumber 2 and prices 3, 5, 8, 9, the sets
     * give discounts on 3 and then 5.
     */
    private static BigDecimal calculateDiscountTypeNth(Discount discountData, List<ActiveDiscount> activeDiscountsList, List<Product> productList, int deliveryMode, boolean ignoreMinimumExcludes) {
        BigDecimal total = BigDecimal.ZERO;
        List<ArrayList<String>> discountsIds = discountData.getIDGroups();
        ArrayList<BigDecimal> prices = new ArrayList<>();
        for (ArrayList<String> group : discountsIds) {
            for (String curProductId : group) {
                for (Product curProduct : productList) {
                    if ((deliveryMode == 3 || !ignoreMinimumExcludes || !curProduct.getSelectedSize().isExcludedFromMinimum()) && curProduct.getSelectedSize().getSizeid().equals(curProductId)) {
                        BigDecimal productPrice = curProduct.getSelectedSize().getPrice(deliveryMode);
                        if (curProduct.getSelectedChoices() != null && discountData.calculateSideDishes()) {
                            for (Choice choice : curProduct.getSelectedChoices()) {
                                if (deliveryMode == 3 || !ignoreMinimumExcludes || !choice.isExcludedFromMinimum()) {
                                    productPrice = productPrice.add(choice.getPrice(deliveryMode));
                                }
                            }
                        }
                        prices.add(productPrice);
                        Collections.sort(prices);
                    }
                }
            }
        }
        {
            // One discount (on the cheapest remaining prices) per full set of the required product number
            boolean repeat = true;
            int i = 0;
            while (true) {
                int i2 = i + 1;
                // Set i2 needs at least productNumber times i2 prices. When repeat() is false, the
                // loop ends after the first discount.
                if (prices.size() < Integer.parseInt(discountData.getProductNumber().trim()) * i2 || !repeat) {
                    break;
                }
                BigDecimal curDiscountAmount = calculateSingleDiscountAmount(discountData, prices.get(i));
                total = total.add(curDiscountAmount);
                if (curDiscountAmount.compareTo(BigDecimal.ZERO) > 0 && activeDiscountsList != null) {
                    activeDiscountsList.add(new ActiveDiscount(discountData, curDiscountAmount));
                }
                if (!discountData.repeat()) {
                    repeat = false;
                }
                i = i2;
            }
        }
        return total;
    }

    /**
     * Works on a clone so the cart list stays unchanged. Each pass tries to build one combination
     * holding one product per id group, and the combination must include the first remaining
     * product. A full match is discounted on its summed price, and one product of each matched
     * size id is then consumed. Otherwise the first product is dropped. In either case the list
     * shrinks, so the loop ends.
     */
    private static BigDecimal calculateDiscountTypeCombination(Discount discountData, List<ActiveDiscount> activeDiscountsList, ArrayList<Product> ProductList, int DeliveryMode, boolean ignoreMinimumExcludes) {
        BigDecimal DiscountsSubTotal = BigDecimal.ZERO;
        List<ArrayList<String>> DiscountProducts = discountData.getIDGroups();
        ArrayList<Product> TempProductList = (ArrayList) ProductList.clone();
        while (TempProductList.size() > 0) {
            List<Product> TempProducts = new ArrayList<>();
            // A fresh copy per pass keeps one product from filling two groups of the same
            // combination.
            ArrayList<Product> SelectedProducts = (ArrayList) TempProductList.clone();
            // Set when the combination contains the first remaining product
            boolean discountEqualFound = false;
            for (List<String> curDiscountProducts : DiscountProducts) {
                boolean Matched = false;
                int i = 0;
                while (i < SelectedProducts.size()) {
                    Product curProduct = SelectedProducts.get(i);
                    for (String ID : curDiscountProducts) {
                        // Within a group, the first product whose size id is listed is taken. It
                        // sets the flag only when its size id equals that of the first remaining
                        // product.
                        if (!curProduct.getSelectedSize().getSizeid().equals(ID) || !curProduct.getSelectedSize().getSizeid().equals(TempProductList.get(0).getSelectedSize().getSizeid())) {
                            if (curProduct.getSelectedSize().getSizeid().equals(ID)) {
                                TempProducts.add(curProduct);
                                SelectedProducts.remove(i);
                                Matched = true;
                                break;
                            }
                        } else {
                            discountEqualFound = true;
                            TempProducts.add(curProduct);
                            SelectedProducts.remove(i);
                            Matched = true;
                            break;
                        }
                    }
                    if (!Matched) {
                        i++;
                    } else {
                        break;
                    }
                }
            }
            // Every group must have matched, e.g. two groups need exactly two products, and the
            // first remaining product must be one of them.
            if (TempProducts.size() == DiscountProducts.size() && discountEqualFound) {
                BigDecimal NewDiscountsSubTotal = BigDecimal.ZERO;
                for (Product curProduct2 : TempProducts) {
                    // In this case an excluded product is removed from the working list and adds
                    // nothing to the discounted sum.
                    if (DeliveryMode != 3 && ignoreMinimumExcludes && curProduct2.shouldExcludeFromMinimum()) {
                        TempProductList.remove(curProduct2);
                    } else {
                        BigDecimal productPrice2 = curProduct2.getPrice(DeliveryMode);
                        if (curProduct2.getSelectedChoices() != null && discountData.calculateSideDishes()) {
                            for (Choice choice2 : curProduct2.getSelectedChoices()) {
                                if (DeliveryMode == 3 || !ignoreMinimumExcludes || !choice2.isExcludedFromMinimum()) {
                                    productPrice2 = productPrice2.add(choice2.getPrice(DeliveryMode));
                                }
                            }
                        }
                        NewDiscountsSubTotal = NewDiscountsSubTotal.add(productPrice2);
                        // Removes the first product with the same size id, which need not be the
                        // same object as the one matched.
                        for (Product tempProduct : TempProductList) {
                            if (curProduct2.getSelectedSize().getSizeid().equals(tempProduct.getSelectedSize().getSizeid())) {
                                TempProductList.remove(tempProduct);
                                break;
                            }
                        }
                    }
                }
                BigDecimal curDiscountAmount2 = calculateSingleDiscountAmount(discountData, NewDiscountsSubTotal);
                DiscountsSubTotal = DiscountsSubTotal.add(curDiscountAmount2);
                if (curDiscountAmount2.compareTo(BigDecimal.ZERO) > 0 && activeDiscountsList != null) {
                    activeDiscountsList.add(new ActiveDiscount(discountData, curDiscountAmount2));
                }
            } else {
                TempProductList.remove(0);
            }
        }
        return DiscountsSubTotal;
    }

    /**
     * Applies once to the whole order. The base is the cart total, honouring
     * ignoreMinimumExcludes, plus bag costs. The discount applies only when that base reaches the
     * discount's minimum amount, or when there is no minimum. An empty or null cart gives zero.
     */
    private static BigDecimal calculateDiscountTypeOrder(Discount discountData, List<ActiveDiscount> activeDiscountsList, RestaurantDetails selectedRestaurant, Menu selectedRestaurantMenu, Cart cartInstance, int deliveryMode, boolean ignoreMinimumExcludes) {
        BigDecimal total = BigDecimal.ZERO;
        if (cartInstance != null) {
            if (cartInstance.getSize() > 0) {
                BigDecimal productsTotal = calculateCartTotal(cartInstance, deliveryMode, ignoreMinimumExcludes);
                productsTotal = productsTotal.add(calculatePlasticBagCosts(selectedRestaurantMenu, deliveryMode, cartInstance.getSize(), productsTotal));
                if (discountData.getMinimumAmount() == null || productsTotal.compareTo(discountData.getMinimumAmount()) >= 0) {
                    BigDecimal curDiscountAmount = calculateSingleDiscountAmount(discountData, productsTotal);
                    total = total.add(curDiscountAmount);
                    if (curDiscountAmount.compareTo(BigDecimal.ZERO) > 0 && activeDiscountsList != null) {
                        activeDiscountsList.add(new ActiveDiscount(discountData, curDiscountAmount));
                    }
                }
            }
        }
        return total;
    }

    /**
     * Price comes first, then amount, then percentage. A fixed price yields the difference to it,
     * e.g. 12.00 with price 9.00 gives 3.00. A percentage of 15 on 12.00 gives 1.80. With none of
     * the three set, the discount is zero.
     */
    private static BigDecimal calculateSingleDiscountAmount(Discount discountData, BigDecimal productsTotal) {
        BigDecimal DiscountAmount = BigDecimal.ZERO;
        if (discountData.getPrice() != null) {
            return productsTotal.subtract(discountData.getPrice());
        }
        if (discountData.getAmount() != null) {
            return discountData.getAmount();
        }
        if (discountData.getPercentage() != null) {
            return roundAmount(productsTotal.multiply(discountData.getPercentage().divide(new BigDecimal(100))));
        }
        return DiscountAmount;
    }

    /**
     * Bag costs apply only when the menu has a bag rule with a delivery method that is either 2 or
     * equal to the requested mode. The rule then gives the number of bags from the product total
     * and the cart size, and the price of that many bags for the mode.
     */
    public static BigDecimal calculatePlasticBagCosts(Menu selectedRestaurantMenu, int typeDelivery, int cartSize, BigDecimal productsTotal) {
        BigDecimal Amount = BigDecimal.ZERO;
        if (selectedRestaurantMenu == null || selectedRestaurantMenu.getPlasticBag() == null || selectedRestaurantMenu.getPlasticBag().getDeliveryMethod() == null || (Integer.parseInt(selectedRestaurantMenu.getPlasticBag().getDeliveryMethod()) != 2 && typeDelivery != Integer.parseInt(selectedRestaurantMenu.getPlasticBag().getDeliveryMethod()))) {
            return Amount;
        }
        return selectedRestaurantMenu.getPlasticBag().getBagsPrice(typeDelivery, selectedRestaurantMenu.getPlasticBag().getNumberOfBags(productsTotal, cartSize));
    }

    /**
     * The first bracket in list order that matches wins. from 0 and to 0 matches any total, a to
     * of 0 makes the bracket open-ended from its from value, and otherwise the range is from
     * inclusive to exclusive. With brackets 0 to 100 costing 2 and 100 to 0 costing 0, a total of
     * 150 picks the second. With no match the cost is zero.
     */
    public static BigDecimal calculateDeliveryCosts(List<DeliveryCosts> deliveryCostsList, BigDecimal productsTotal) {
        BigDecimal DeliveryCost = BigDecimal.ZERO;
        if (deliveryCostsList != null) {
            for (DeliveryCosts costs : deliveryCostsList) {
                if (costs.getFrom().compareTo(BigDecimal.ZERO) == 0 && costs.getTo().compareTo(BigDecimal.ZERO) == 0) {
                    return costs.getCosts();
                }
                if (costs.getFrom().compareTo(productsTotal) <= 0 && costs.getTo().compareTo(BigDecimal.ZERO) == 0) {
                    return costs.getCosts();
                }
                if (costs.getFrom().compareTo(productsTotal) <= 0 && productsTotal.compareTo(costs.getTo()) < 0) {
                    return costs.getCosts();
                }
            }
        }
        return DeliveryCost;
    }

    /**
     * Gives zero for a null cart or voucher, or when the total is under the voucher's minimum. A
     * voucher tied to a product needs a cart product with that size id.
     */
    public static BigDecimal calculateVoucherDiscountAmount(Voucher voucher, Cart cartInstance, BigDecimal productsTotal) {
        BigDecimal DiscountsSubTotal = BigDecimal.ZERO;
        if (cartInstance == null || voucher == null || productsTotal.compareTo(voucher.getMinimumAmount()) < 0) {
            return DiscountsSubTotal;
        }
        if (voucher.getProductId() != null) {
            boolean foundProduct = false;
            Iterator<Product> it = cartInstance.getProductList().iterator();
            while (it.hasNext()) {
                if (it.next().getSelectedSize().getSizeid().equals(voucher.getProductId())) {
                    foundProduct = true;
                    break;
                }
            }
            if (!foundProduct) {
                return BigDecimal.ZERO;
            }
        }
        BigDecimal percentage;
        // Type "1" uses the remaining credit. Type "2" adds the fixed amount to a percentage of
        // the total, e.g. 5.00 plus 10 percent of 50.00 gives 10.00. Any other type gives zero.
        if (voucher.getType().equals("1")) {
            DiscountsSubTotal = voucher.getCurrentCredit();
        } else if (voucher.getType().equals("2")) {
            percentage = roundAmount(productsTotal.multiply(voucher.getDiscountPercentage().divide(new BigDecimal(100))));
            DiscountsSubTotal = voucher.getDiscountAmount().add(percentage);
        }
        // Capping at the total keeps the voucher from taking the order below zero.
        return productsTotal.min(DiscountsSubTotal);
    }

    /**
     * Method ids are strings, so the int id is compared as text. -1 or a null list means no
     * method. The loop does not break, so when ids repeat, the last match wins.
     */
    public static BigDecimal calculateTransactionCosts(List<PaymentMethod> paymentMethodList, int selectedPaymentMethodId, BigDecimal productsTotal) {
        PaymentMethod selectedPaymentMethod = null;
        if (!(paymentMethodList == null || selectedPaymentMethodId == -1)) {
            for (PaymentMethod paymentMethod : paymentMethodList) {
                if (paymentMethod.getId().equals(String.valueOf(selectedPaymentMethodId))) {
                    selectedPaymentMethod = paymentMethod;
                }
            }
        }
        BigDecimal TransactionCosts = BigDecimal.ZERO;
        if (selectedPaymentMethod != null) {
            // The percentage cost is multiplied in as given, with no division by 100, e.g. 20.00
            // with fixed 0.30 and percentage 0.02 gives 0.30 + 0.40 = 0.70. A null part counts as
            // zero.
            return (selectedPaymentMethod.getFixedCosts() != null ? selectedPaymentMethod.getFixedCosts() : BigDecimal.ZERO).add(selectedPaymentMethod.getPercentageCosts() != null ? roundAmount(productsTotal.multiply(selectedPaymentMethod.getPercentageCosts())) : BigDecimal.ZERO);
        }
        return TransactionCosts;
    }

    // Rounds to three decimals first, then to two
    public static BigDecimal roundAmount(BigDecimal value) {
        // The two steps can differ from a single rounding: 1.2449 becomes 1.245 and then 1.25,
        // where rounding straight to two places would give 1.24.
        return value.setScale(3, RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
    }
}
