/*
 * Binds one legacy XML discount (tag kk) to its pricing values and product ids. The flat kg id
 * list is split into product groups on every read of productIdGroups, and getId builds an identity
 * string from those groups. Missing elements keep the defaults set here, so the BigDecimals start
 * at zero and type starts at -1.
 */
package com.telvinor.android.repositories.menu.model.fallback

import com.telvinor.android.repositories.enums.DeliveryType
import com.telvinor.android.repositories.menu.model.discounts.DiscountAbstract
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root
import java.math.BigDecimal

@Root(name = "kk", strict = false)
class DiscountLegacy {
    @get:Element(name = "nm", required = false)
    @set:Element(name = "nm", required = false)
    var name: String = ""

    @get:Element(name = "ds", required = false)
    @set:Element(name = "ds", required = false)
    var description: String = ""

    @get:Element(name = "pr", required = false)
    @set:Element(name = "pr", required = false)
    var price: BigDecimal = BigDecimal.ZERO

    @get:Element(name = "da", required = false)
    @set:Element(name = "da", required = false)
    var amount: BigDecimal = BigDecimal.ZERO

    @get:Element(name = "do", required = false)
    @set:Element(name = "do", required = false)
    var minimumAmount: BigDecimal = BigDecimal.ZERO

    @get:Element(name = "dp", required = false)
    @set:Element(name = "dp", required = false)
    var percentage: BigDecimal = BigDecimal.ZERO

    @get:Element(name = "is", required = false)
    @set:Element(name = "is", required = false)
    var calculateAdditions: Int = 0

    @get:Element(name = "tp", required = false)
    @set:Element(name = "tp", required = false)
    var type: Int = -1

    @get:Element(name = "dn", required = false)
    @set:Element(name = "dn", required = false)
    var productNumber: Int = 0

    /**
     * The getter ignores the backing field and rebuilds the groups from productIds each time.
     * Assigning this property has no effect on what is read.
     */
    var productIdGroups: ArrayList<ArrayList<String>>? = null
        get() = hackProductIdGroups()

    @get:ElementList(entry = "ki", name = "kg", required = false)
    @set:ElementList(entry = "ki", name = "kg", required = false)
    var productIds: ArrayList<String>? = null

    @get:Element(name = "en", required = false)
    @set:Element(name = "en", required = false)
    var repeat: Int = 0

    @get:Element(name = "ddm", required = false)
    @set:Element(name = "ddm", required = false)
    var deliveryMode: Int = 0

    /**
     * Concatenates the values with no separators. For example, name X, type 2, amount 5, groups
     * [[a,b],[c]] and deliveryMode 2 give X25abc2. BigDecimal text keeps the scale, so an amount
     * of 5.00 yields a different id from 5.
     */
    fun getId(): String {
        return StringBuilder().apply {
            append(name)
            append(type)
            append(amount)
            append(productIdGroups?.flatten()?.joinToString(""))
            append(deliveryMode)
        }.toString()
    }

    // Blank entries in the flat id list separate the product groups
    fun hackProductIdGroups(): ArrayList<ArrayList<String>> {
        val groups = ArrayList<ArrayList<String>>()
        var currentArray = ArrayList<String>()
        // A missing kg list gives no groups, as an empty one does.
        for (a in productIds.orEmpty()) {
            // Runs of blank entries never create empty groups. For example, [a, b, "", "", c, " ",
            // d] gives [[a,b],[c],[d]].
            if (a.isNullOrBlank()) {
                if (currentArray.isNotEmpty()) {
                    groups.add(currentArray)
                }
                currentArray = ArrayList<String>()
            } else {
                currentArray.add(a)
            }
        }
        // Flushes the last group, which has no trailing blank to close it.
        if (currentArray.isNotEmpty()) {
            groups.add(currentArray)
        }
        return groups

    }

    fun getDeliveryType(): DeliveryType? {
        // Modes outside 1 to 3, including the default 0, give null.
        return when (deliveryMode) {
            1 -> DeliveryType.DELIVERY
            2 -> DeliveryType.DELIVERY_AND_PICKUP
            3 -> DeliveryType.PICKUP
            else -> null
        }
    }

    fun getCalculationType(): DiscountAbstract.CalculationType? {
        // Checked in priority order: a non-zero price wins over percentage, and percentage wins
        // over amount. So price 0, percentage 10 and amount 5 give PERCENTAGE. compareTo treats
        // 0.00 as zero, which equals would not do. All three at zero give null.
        return when {
            price.compareTo(BigDecimal.ZERO) != 0 -> DiscountAbstract.CalculationType.SPECIAL_PRICE
            percentage.compareTo(BigDecimal.ZERO) != 0 -> DiscountAbstract.CalculationType.PERCENTAGE
            amount.compareTo(BigDecimal.ZERO) != 0 -> DiscountAbstract.CalculationType.AMOUNT
            else -> null
        }
    }
}
