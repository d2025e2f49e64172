/*
 * Maps one product element of an order-details XML response; unknown elements are ignored and any
 * missing field keeps the default below.
 */
package com.telvinor.android.repositories.orderdetails.model

import java.math.BigDecimal
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "pr", strict = false)
class OrderDetailsProduct {
    @field:Element(name = "id", required = false)
    var id: String = ""

    @field:Element(name = "nm", required = false)
    var productName: String = ""

    @field:Element(name = "pc", required = false)
    var price: BigDecimal? = null

    @field:Element(name = "rmk", required = false)
    var remark: String = ""

    /**
     * Inline, so addition entries sit directly inside the product element; stays null when none
     * are present.
     */
    @field:ElementList(name = "sd", required = false, inline = true)
    var additions: List<OrderDetailsAddition>? = null
}
