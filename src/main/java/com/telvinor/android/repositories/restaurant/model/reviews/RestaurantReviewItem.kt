/*
 * Maps one "rv" review element through Simple XML into a RequestResult. It stores the Sunday flag
 * as a raw integer and exposes it as a Boolean.
 */
package com.telvinor.android.repositories.restaurant.model.reviews

import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "rv", strict = false)
class RestaurantReviewItem : RequestResult() {
    @field:Element(name = "nm", required = false)
    var name: String? = null

    @field:Element(name = "ti", required = false)
    var time: String? = null

    @field:Element(name = "rm", required = false)
    var description: String? = null

    /**
     * The raw "zo" integer is kept private so that callers only see the Boolean view below.
     */
    @field:Element(name = "zo", required = false)
    private var _sunday: Int? = null
    /**
     * This reads true only when "zo" held exactly 1; a missing element, 0 or any other number
     * reads false. Setting it writes back 1 or 0.
     */
    var sunday: Boolean
        get() = _sunday != null && _sunday == 1
        set(value) {
            _sunday = if (value) 1 else 0
        }

    @field:Element(name = "kw", required = false)
    var quality: String? = null

    @field:Element(name = "be", required = false)
    var delivery: String? = null

    @field:Element(name = "dm", required = false)
    var orderMethod: Int? = null

    /**
     * This has no XML annotation, so parsing never sets it and it stays false until code assigns
     * it.
     */
    var isLoadingElement = false
}
