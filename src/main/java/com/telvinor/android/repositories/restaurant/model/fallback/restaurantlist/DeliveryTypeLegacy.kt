package com.telvinor.android.repositories.restaurant.model.fallback.restaurantlist

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Delivery ("dl") or pickup ("pu") state: openClosed 1 open, 2 preorder, else closed; orderAhead
 * is the "HH:mm:ss" time from which orders are taken.
 */
@Root(strict = false)
class DeliveryTypeLegacy {
    @field:Element(name = "oc", required = false)
    var openClosed: Int? = null

    @field:Element(name = "oa", required = false)
    var orderAhead: String? = null
}
