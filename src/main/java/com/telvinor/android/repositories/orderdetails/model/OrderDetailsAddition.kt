package com.telvinor.android.repositories.orderdetails.model

import java.math.BigDecimal
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * A side dish or addition chosen with an ordered product.
 */
@Root(name = "sd", strict = false)
class OrderDetailsAddition {
    @field:Element(name = "nm", required = false)
    var name: String = ""

    @field:Element(name = "pc", required = false)
    var price: BigDecimal? = null
}
