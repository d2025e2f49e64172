/*
 * An addition as Simple XML parses it. Every element is optional, so a missing one leaves null or
 * zero.
 */
package com.telvinor.android.repositories.menu.model.fallback

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root
import java.math.BigDecimal

/**
 * An addition "ch", with the tags of ProductLegacy.
 */
@Root(name = "ch", strict = false)
class AdditionProductLegacy {
    @field:Element(name = "id", required = false)
    private var id: String? = null

    @field:Element(name = "nm", required = false)
    var name: String? = null

    @field:Element(name = "pc", required = false)
    var deliveryPrice: BigDecimal? = null

    @field:Element(name = "tc", required = false)
    var pickupPrice: BigDecimal? = null

    @field:Element(name = "xfm", required = false)
    var xfm: Int = 0

    @field:Element(name = "fai", required = false)
    var foodInformation: FoodInformationLegacy? = null

    fun getId(): String? = id
}
