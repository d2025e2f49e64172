/*
 * Holds the discount settings that Gson fills from JSON, with keys mapped by SerializedName, and
 * the shared calculations built on them. calculateDiscount turns a price into a discount value
 * according to calculationType and amount, and calculateMovPrice applies that to a product's mov
 * price. isSizeValid checks a size against a group in sizeIds2D, while isAvailable and
 * isDeliveryTypeSupported test time and delivery method. Each subclass supplies getAlgorithmType
 * and its own validateDiscount.
 */
package com.telvinor.android.repositories.menu.model.discounts

import com.google.gson.annotations.SerializedName
import com.telvinor.android.repositories.cart.model.cartitems.CartProduct
import com.telvinor.android.repositories.enums.DeliveryType
import com.telvinor.android.repositories.time.Availability
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Calendar

abstract class DiscountAbstract : IDiscount {
    lateinit var id: String
    lateinit var name: String
    var description: String? = null

    @SerializedName("discountCalculationType")
    var calculationType: CalculationType? = null
    var amount: BigDecimal = BigDecimal.ZERO

    @SerializedName("deliveryMethod")
    lateinit var deliveryType: DeliveryType

    /**
     * Each inner list is one size group: the size ids that may fill that position.
     */
    @SerializedName("productSizeIds")
    var sizeIds2D = ArrayList<ArrayList<String>>()

    @SerializedName("dishPriceIncluded")
    var isAdditionIncluded = false
    var availability = Availability()

    abstract fun getAlgorithmType(): AlgorithmType

    /**
     * Gson maps the JSON values "0", "1" and "2" to these constants.
     */
    enum class CalculationType {
        @SerializedName("0") SPECIAL_PRICE, @SerializedName("1") AMOUNT, @SerializedName("2") PERCENTAGE
    }

    enum class AlgorithmType constructor(val type: Int) {
        PRODUCT(1), NTH(2), COMBINATION(3), ORDER(4);
    }

    /**
     * With price 12.00 and amount 8, SPECIAL_PRICE gives 4.00, AMOUNT gives 8.00 and PERCENTAGE
     * gives 0.96. A null calculationType gives 0.00, and every result is rounded HALF_UP to two
     * decimals.
     */
    override fun calculateDiscount(price: BigDecimal): BigDecimal {
        var basePrice: BigDecimal
        when (calculationType) {
            CalculationType.SPECIAL_PRICE -> basePrice = price.subtract(amount).max(BigDecimal.ZERO)
            CalculationType.AMOUNT -> basePrice = amount.max(BigDecimal.ZERO)
            CalculationType.PERCENTAGE -> basePrice = price.multiply(amount).divide(BigDecimal("100"))
            else -> basePrice = BigDecimal.ZERO
        }
        basePrice = basePrice.setScale(2, RoundingMode.HALF_UP)
        return basePrice
    }

    /**
     * Calculate product mov price
     *
     * @param product Product
     * @return discounted mov price
     */
    override fun calculateMovPrice(product: CartProduct, deliveryType: DeliveryType): BigDecimal {
        // Pickup orders always get a zero mov discount.
        if (deliveryType == DeliveryType.PICKUP) {
            return BigDecimal.ZERO
        }
        var price = product.getMovPrice(deliveryType, isAdditionIncluded)
        // A zero mov price is returned as it is, so AMOUNT does not turn it into a positive value.
        if (price == BigDecimal.ZERO) {
            return price
        }
        price = calculateDiscount(price)
        return price
    }

    override fun isSizeValid(sizeId: String, positionId: Int): Boolean {
        // An index outside sizeIds2D makes the ArrayList lookup throw IndexOutOfBoundsException.
        return sizeIds2D[positionId].contains(sizeId)
    }

    override fun isSizeValid(sizeId: String): Boolean {
        // Only the first size group is checked.
        return isSizeValid(sizeId, 0)
    }

    override fun isAvailable(calendar: Calendar): Boolean {
        // Availability is always checked with DELIVERY, whatever delivery type the order uses.
        return availability.isAvailableByWeekDay(calendar, DeliveryType.DELIVERY)
    }

    /**
     * Return if delivery type is support for the discount
     * the parameter need to be DELIVERY or PICKUP
     *
     * @param deliveryType Delivery or Pickup
     * @return `true` if the discount supports the given delivery type, `false` if not
     */
    override fun isDeliveryTypeSupported(deliveryType: DeliveryType): Boolean {
        // DELIVERY_AND_PICKUP accepts any requested type, and any other setting needs an exact
        // match.
        if (this.deliveryType != DeliveryType.DELIVERY_AND_PICKUP) {
            if (this.deliveryType != deliveryType) {
                return false
            }
        }
        return true
    }
}
