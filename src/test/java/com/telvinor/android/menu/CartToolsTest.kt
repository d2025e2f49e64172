/*
 * Checks the money rules of CartTools on hand-built carts, with no screen involved. The tests
 * cover the discount types, delivery cost brackets, voucher kinds, two-step rounding and payment
 * transaction costs. Each cart is a list of products, each with a single size priced from a
 * string, so the expected totals can be worked out by hand.
 */
package com.telvinor.android.menu

import com.telvinor.android.CartTools
import com.telvinor.android.data.Cart
import com.telvinor.android.data.DeliveryCosts
import com.telvinor.android.data.Discount
import com.telvinor.android.data.Menu
import com.telvinor.android.data.PaymentMethod
import com.telvinor.android.data.Product
import com.telvinor.android.data.ProductSize
import com.telvinor.android.data.RestaurantDetails
import com.telvinor.android.data.Voucher
import org.junit.Assert.assertEquals
import org.junit.Test
import java.math.BigDecimal

/** The rules the basket total rests on: discounts, delivery cost brackets, vouchers, rounding. */
class CartToolsTest {
    /**
     * Each pair is a size id and its delivery price, giving one product with one size.
     */
    private fun cart(vararg items: Pair<String, String>) = Cart().apply {
        for ((id, price) in items) addProductToCart(Product().apply {
            sizesList.add(ProductSize().apply { sizeid = id; setDeliveryPrice(BigDecimal(price)) })
        })
    }

    /**
     * Builds a menu that holds only the one discount set up by the set block and returns the total
     * of all discounts on the cart.
     */
    private fun discounts(cart: Cart, type: String, groups: List<List<String>>, ignoreMinimumExcludes: Boolean = false, set: Discount.() -> Unit): BigDecimal {
        val menu = Menu()
        menu.discounts.add(Discount().apply { this.type = type; setIDGroups(ArrayList(groups.map { ArrayList(it) })); set() })
        return CartTools.calculateAllDiscounts(RestaurantDetails(), menu, cart, null, 1, ignoreMinimumExcludes)
    }

    @Test
    fun eachDiscountType() {
        val cart = cart("a" to "10", "a" to "10", "b" to "4")
        // 10 % of 1.00 only fits a single product priced 10.00, even though the cart holds two of
        // them.
        assertEquals(BigDecimal("1.00"), discounts(cart, "1", listOf(listOf("a"))) { percentage = BigDecimal(10); productNumber = "1" })
        // every 2nd product half price, repeated: one set of two among three prices, on the cheapest
        assertEquals(BigDecimal("2.00"), discounts(cart, "2", listOf(listOf("a"), listOf("b"))) { percentage = BigDecimal(50); productNumber = "2"; setRepeat(true) })
        // The set a plus b costs 14 and is sold for 12, so the discount is 2. There is only one b,
        // so only one set counts.
        assertEquals(BigDecimal("2"), discounts(cart, "3", listOf(listOf("a"), listOf("b"))) { price = BigDecimal(12) })
        // The cart total of 24 is below the minimum of 30, so there is no discount.
        assertEquals(BigDecimal.ZERO, discounts(cart, "4", emptyList()) { minimumAmount = BigDecimal(30); amount = BigDecimal(5) })
        // A total of 24 meets a minimum of 24, so the minimum is inclusive, and 10 % of 24 gives
        // 2.40.
        assertEquals(BigDecimal("2.40"), discounts(cart, "4", emptyList()) { minimumAmount = BigDecimal(24); percentage = BigDecimal(10) })
    }

    @Test
    fun aCombinationSetsAsideOnlyItsProductExcludedFromTheMinimum() {
        val cart = cart("a" to "10", "b" to "4", "a" to "10", "b" to "4")
        // Marks the first b as excluded from the minimum.
        cart.productList[1].sizesList[0].setExcludedFromMinimum(true)
        // two sets: a with the excluded b (10 % of 10), then a with b (10 % of 14)
        assertEquals(BigDecimal("2.40"), discounts(cart, "3", listOf(listOf("b"), listOf("a")), ignoreMinimumExcludes = true) { percentage = BigDecimal(10) })
    }

    @Test
    fun deliveryCostBrackets() {
        fun bracket(from: Int, to: Int, costs: String) = DeliveryCosts().apply { this.from = BigDecimal(from); this.to = BigDecimal(to); this.costs = BigDecimal(costs) }
        // A bracket whose upper bound is 0 has no upper limit.
        val brackets = listOf(bracket(0, 20, "2.50"), bracket(20, 0, "0"))
        // 19.99 falls in the bracket from 0 to 20.
        assertEquals(BigDecimal("2.50"), CartTools.calculateDeliveryCosts(brackets, BigDecimal("19.99")))
        // 20 belongs to the second bracket, so a lower bound is inclusive and an upper bound is
        // exclusive.
        assertEquals(BigDecimal("0"), CartTools.calculateDeliveryCosts(brackets, BigDecimal("20")))
        // A single bracket from 0 to 0 applies to any amount, here 50.
        assertEquals(BigDecimal("1.00"), CartTools.calculateDeliveryCosts(listOf(bracket(0, 0, "1.00")), BigDecimal("50")))
        // When no bracket holds the amount, the cost is zero.
        assertEquals(BigDecimal.ZERO, CartTools.calculateDeliveryCosts(listOf(bracket(5, 10, "1.00")), BigDecimal("3")))
    }

    @Test
    fun voucherKinds() {
        val cart = cart("a" to "10", "b" to "14")
        // Every voucher asks for a minimum of 10, and the set block adds the kind's own values.
        fun voucher(type: String, set: Voucher.() -> Unit = {}) = Voucher().apply { this.type = type; minimumAmount = BigDecimal(10); set() }
        val total = BigDecimal(24)
        // Credit of 5 against a total of 24 is used in full.
        assertEquals(BigDecimal(5), CartTools.calculateVoucherDiscountAmount(voucher("1") { currentCredit = BigDecimal(5) }, cart, total))
        // Credit of 50 is capped at the total of 24.
        assertEquals(total, CartTools.calculateVoucherDiscountAmount(voucher("1") { currentCredit = BigDecimal(50) }, cart, total))
        // A fixed 1 plus 10 % of 24 gives 3.40.
        assertEquals(BigDecimal("3.40"), CartTools.calculateVoucherDiscountAmount(voucher("2") { discountAmount = BigDecimal(1); discountPercentage = BigDecimal(10) }, cart, total))
        // A voucher tied to product c gives nothing, because the cart holds only a and b.
        assertEquals(BigDecimal.ZERO, CartTools.calculateVoucherDiscountAmount(voucher("1") { currentCredit = BigDecimal(5); productId = "c" }, cart, total))
        // A total of 9 is below the voucher's minimum of 10.
        assertEquals(BigDecimal.ZERO, CartTools.calculateVoucherDiscountAmount(voucher("1") { currentCredit = BigDecimal(5) }, cart, BigDecimal(9)))
    }

    @Test
    fun roundsInTwoSteps() {
        // 1.2345 goes first to 1.235 and then to 1.24; rounding straight to two places would give
        // 1.23.
        assertEquals(BigDecimal("1.24"), CartTools.roundAmount(BigDecimal("1.2345")))
        // 15 % of 9.99 = 1.4985
        assertEquals(BigDecimal("1.50"), discounts(cart("a" to "9.99"), "4", emptyList()) { percentage = BigDecimal(15) })
    }

    @Test
    fun transactionCostsOfThePaymentMethod() {
        val methods = listOf(PaymentMethod().apply { id = "3"; fixedCosts = BigDecimal("0.25"); percentageCosts = BigDecimal("0.015") }, PaymentMethod().apply { id = "0" })
        // 0.25 and 1.5 % of 20.30 = 0.3045, rounded to 0.305, then 0.31
        assertEquals(BigDecimal("0.56"), CartTools.calculateTransactionCosts(methods, 3, BigDecimal("20.30")))
        // Method 0 has no costs set, so nothing is charged.
        assertEquals(BigDecimal.ZERO, CartTools.calculateTransactionCosts(methods, 0, BigDecimal("20.30")))
        // An id that matches no method gives zero.
        assertEquals(BigDecimal.ZERO, CartTools.calculateTransactionCosts(methods, -1, BigDecimal("20.30")))
    }
}
