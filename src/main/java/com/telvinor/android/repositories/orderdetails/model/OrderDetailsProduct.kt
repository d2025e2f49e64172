package com.telvinor.android.repositories.orderdetails.model

import java.math.BigDecimal
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Unknown elements are ignored; any missing element leaves its field at the default, an empty
 * string or null.
 */
@Root(name = "pr", strict = false)
class OrderDetailsProduct {
    @Element(name = "id", required = false)
    var id: String = ""

    @Element(name = "nm", required = false)
    var productName: String = ""

    @Element(name = "pc", required = false)
    var price: BigDecimal? = null

    @Element(name = "rmk", required = false)
    var remark: String = ""

    @ElementList(name = "sd", required = false, inline = true)
    var additions: List<OrderDetailsAddition>? = null
}
