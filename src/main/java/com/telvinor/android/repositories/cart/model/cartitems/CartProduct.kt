package com.telvinor.android.repositories.cart.model.cartitems

import com.telvinor.android.repositories.enums.DeliveryType
import com.telvinor.android.repositories.enums.OpeningStatus
import com.telvinor.android.repositories.menu.model.products.Addition
import com.telvinor.android.repositories.menu.model.products.ProductGroup
import com.telvinor.android.repositories.menu.model.products.ProductSize
import java.math.BigDecimal
import java.util.Calendar

class CartProduct(
        var productGroup: ProductGroup,
        var productSize: ProductSize,
        var additions: java.util.ArrayList<Addition>?
) : ICartItem {
    var productId : String = ""
    get() { return productGroup.id }

    var sizeId : String = ""
    get() { return productSize.id }

    var name : String = ""
    get() { return productGroup.name }

    var choices : String = ""
    get() { return "" }

    private var isAvailable = false

    private var isAvailableForAsap = false

    private var isExcludedFromMinCost = false

    var amount = 1

    var comment: String = ""
        private set

    /**
     * Unique ID of a product object. It consists of ID of the size of a product and IDs of additions of a product
     */
    var uniqueId : String = generateUniqueId()

    constructor(productGroup: ProductGroup, productSize: ProductSize) : this(productGroup, productSize, null)

    fun setExcludedFromMinCost(isExcludedFromMinCost: Boolean) {
        this.isExcludedFromMinCost = isExcludedFromMinCost
    }

    fun isExcludedFromMinCost(): Boolean {
        return this.isExcludedFromMinCost || productSize.isExcludedFromMinCost
    }

    private fun setAvailable(available: Boolean) {
        isAvailable = available
    }

    fun isAvailable(): Boolean {
        // Every status except CLOSED counts as available, but only OPEN allows ASAP ordering.
        return productGroup.category.openingStatus != OpeningStatus.CLOSED
    }

    private fun setAvailableForAsap(availableForAsap: Boolean) {
        isAvailableForAsap = availableForAsap
    }

    fun isAvailableForAsap(): Boolean {
        return productGroup.category.openingStatus == OpeningStatus.OPEN
    }

    fun isDeliveryTypeSupported(deliveryType: DeliveryType): Boolean {
       return productSize.isDeliveryTypeSupported(deliveryType)
    }

    fun getPrice(deliveryType: DeliveryType, addAdditions: Boolean = true): BigDecimal {
        var price = BigDecimal.ZERO
        // An unsupported delivery type prices at zero, additions included.
        if (!productSize.isDeliveryTypeSupported(deliveryType)) {
            return price
        }

        price = productSize.getPrice(deliveryType)

        if (addAdditions) {
            // Additions are priced for the same delivery type as the size.
            additions?.forEach { price = price.add(it.getPrice(deliveryType)) }
        }

        return price
    }


    /**
     * Returns the total price of a given product. It multiplies price of one item with amount of items being ordered
     *
     * @param deliveryType Type of delivery
     * @return Total price of a given [CartProduct]
     */
    fun getTotalPrice(deliveryType: DeliveryType): BigDecimal {
        // Unit price with additions times amount, e.g. 9.50 × 2 = 19.00.
        return if (!productSize.isDeliveryTypeSupported(deliveryType)) {
            BigDecimal.ZERO
        } else getPrice(deliveryType).multiply(BigDecimal(amount))

    }

    /**
     * Returns the minimum order value contribution of a product. It is zero for pickup, otherwise the
     * delivery price of the size unless it is excluded from the minimum cost.
     *
     * @param deliveryType    used to distinguish between pickup and any other delivery type, i.e. delivery.
     * @param useAdded        by passing useAdded as true, the delivery prices of additions not excluded from the minimum cost are included
     * @return The minimum order value contribution of a product
     */
    fun getMovPrice(deliveryType: DeliveryType, useAdded: Boolean): BigDecimal {
        // Pickup adds nothing to the minimum order value; every other type is valued at DELIVERY
        // prices, whatever type was passed.
        if(deliveryType == DeliveryType.PICKUP) return BigDecimal.ZERO
        var price: BigDecimal = BigDecimal.ZERO
        // The flag is set via setExcludedFromMinCost or comes from productSize.
        if(!isExcludedFromMinCost()){
            price = productSize.getPrice(DeliveryType.DELIVERY)
        }

        // Additions count even when the size is excluded. E.g. size 8.00 with a 1.50 addition
        // gives 9.50, or 1.50 if the size is excluded.
        if(useAdded){
            additions?.forEach { addition ->
                price += if(!addition.isExcludedFromMinCost())
                    addition.getPrice(DeliveryType.DELIVERY) else
                    BigDecimal.ZERO
            }
        }

        return price
    }

    fun getTotalMovPrice(deliveryType: DeliveryType, useAdded: Boolean): BigDecimal {
        return getMovPrice(deliveryType, useAdded).multiply(BigDecimal(amount))
    }

    /**
     * Gets the opening status of the category.
     *
     * @return the opening status of the category.
     */
    fun getOpeningStatus(orderTime: Calendar): OpeningStatus {
        return productGroup.category.getOpeningStatus(orderTime)
    }

    /**
     * Used once to initialise uniqueId, which is not recomputed when productSize or additions
     * change later. Each ID ends with ";" so "1"+"23" and "12"+"3" stay distinct.
     */
    fun generateUniqueId(): String {
        val sb = StringBuilder()
        sb.append(sizeId).append(";")
        additions?.forEach {
            sb.append(it.id).append(";")
        }
        return sb.toString()
    }

    /**
     * Generate an ID of a product with additions. It consists of the ID of the size
     * directly followed by the IDs of the additions.
     *
     * @return An ID of a product with additions
     */
    fun generateIdWithAdditions(): String {
        return with(StringBuilder()){
            append(sizeId)
            // IDs are joined with no separator; null additions leave just the size ID.
            append(additions?.joinToString(separator = "", transform = { it.id }) ?: "")
            toString()
        }
    }

    /**
     * Returns a string with all chosen additions, e.g. for a product = pizza and additions = "cheese" and "salami":
     * Addition names = "cheese, salami".
     *
     * @return string with all chosen additions
     */
    fun getAdditionNames(): String {
        val sb = StringBuilder()
        additions?.forEachIndexed { index, addition ->
            sb.append(addition.name)
            // The separator goes only between names, so none trails the last; null additions give
            // an empty string.
            if (index != additions!!.size - 1) {
                sb.append(", ")
            }

        }
        return sb.toString()
    }

    fun addComment(comment: String){
        this.comment = comment
    }

    /**
     * Deletes comment.
     *
     * @see CartProduct.comment
     */
    fun deleteComment(){
        this.comment = ""
    }
}
