/*
 * An auto-add product as Simple XML parses it, with the delivery type derived from its order
 * method code.
 */
package com.telvinor.android.repositories.menu.model.fallback

import com.telvinor.android.repositories.enums.DeliveryType
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root
import java.math.BigDecimal

/**
 * An auto-add product "pr" under "ap"; "ah" as in ProductLegacy, missing or unknown meaning both.
 */
@Root(name = "pr", strict = false)
class AutoAddProductLegacy {
    @field:Element(name = "id", required = false)
    var id: String? = null

    @field:Element(name = "nm", required = false)
    var name: String? = null

    @field:Element(name = "ds", required = false)
    var description: String? = null

    @field:Element(name = "pc", required = false)
    var deliveryPrice: BigDecimal? = null

    @field:Element(name = "tc", required = false)
    var pickupPrice: BigDecimal? = null

    @field:Element(name = "ah", required = false)
    var orderMethod: Int = 2

    /**
     * Looks up the stored code with DeliveryType.getValue each time it is called.
     */
    fun getDeliveryType(): DeliveryType = DeliveryType.getValue(orderMethod)
}
