package com.telvinor.android.repositories.loyaltypoints.model

import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * The reply of "getloyaltypoints": whether the shop is open to the user, the points and the shop's page.
 */
@Root(name = "lp", strict = false)
class LoyaltyPointsResult : RequestResult() {
    @field:Element(name = "av", required = false)
    var available: Boolean? = null

    @field:Element(name = "pt", required = false)
    var points: Int? = null

    @field:Element(name = "url", required = false)
    var url: String? = null

    @field:Element(name = "oe", required = false)
    var openExternally: Boolean = false

    override fun toString(): String = points?.toString().orEmpty()
}
