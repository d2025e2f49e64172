/*
 * Maps a product's food information from XML: allergen and additive ids, nutrition text, and an
 * optional "ei" block. That block holds caffeine, alcohol, deposit, amount, and per-kilogram or
 * per-liter prices for delivery and pickup.
 */
package com.telvinor.android.repositories.menu.model.fallback

import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root
import java.math.BigDecimal

/**
 * Food information "fai" of a product or addition; allergens and additives are id lists.
 */
@Root(name = "fai", strict = false)
class FoodInformationLegacy {
    @field:ElementList(name = "al", entry = "id", required = false)
    var allergens: ArrayList<String>? = null

    @field:ElementList(name = "ad", entry = "id", required = false)
    var additives: ArrayList<String>? = null

    @field:Element(name = "nf", required = false)
    var nutritionFacts: String? = null

    @field:Element(name = "ei", required = false)
    var extraInformation: ExtraInformation? = null

    /**
     * Weight in grams or volume in liters, with the matching unit prices.
     */
    @Root(name = "ei", strict = false)
    class ExtraInformation {
        @field:Element(name = "cf", required = false)
        var caffeine: Float = 0.0f

        @field:Element(name = "av", required = false)
        var alcoholPerVolume: Float = 0.0f

        @field:Element(name = "dp", required = false)
        var deposit: BigDecimal? = null

        @field:Element(name = "vg", required = false)
        var volumePerGram: Double = 0.0

        @field:Element(name = "vl", required = false)
        var volumePerLiter: Double = 0.0

        @field:Element(name = "kd", required = false)
        var costPerKiloGramDelivery: BigDecimal? = null

        @field:Element(name = "kp", required = false)
        var costPerKiloGramPickup: BigDecimal? = null

        @field:Element(name = "ld", required = false)
        var costPerLiterDelivery: BigDecimal? = null

        @field:Element(name = "lp", required = false)
        var costPerLiterPickup: BigDecimal? = null
    }
}
