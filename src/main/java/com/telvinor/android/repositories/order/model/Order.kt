/*
 * Holds the identifiers that the web service returns for a placed order. Each is an empty string
 * when its element is missing.
 */
package com.telvinor.android.repositories.order.model

import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * A placed order as the web service confirms it (placeorder).
 */
@Root(name = "po", strict = false)
class Order : RequestResult() {
    @field:Element(name = "oi", required = false)
    var orderId: String = ""

    @field:Element(name = "on", required = false)
    var orderNumber: String = ""

    @field:Element(name = "cid", required = false)
    var cid: String = ""

    @field:Element(name = "ci", required = false)
    var clientId: String = ""

    @field:Element(name = "ft", required = false)
    var foodTrackerUrl: String = ""
}
