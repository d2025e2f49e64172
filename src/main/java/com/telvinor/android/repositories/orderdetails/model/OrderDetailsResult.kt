/*
 * The products of one order as Simple XML parses them.
 */
package com.telvinor.android.repositories.orderdetails.model

import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * The products of one order (getorderdetails).
 */
@Root(name = "od", strict = false)
class OrderDetailsResult : RequestResult() {
    /**
     * Null, not empty, when no "pr" element is present.
     */
    @field:ElementList(entry = "pr", inline = true, required = false)
    var products: List<OrderDetailsProduct>? = null
}
