/*
 * One bank of an iDEAL bank list. Its id and name default to empty strings.
 */
package com.telvinor.android.repositories.order.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * The "ba" root matches the list entries of IdealBanksResult.
 */
@Root(name = "ba", strict = false)
class Bank {
    @field:Element(name = "id", required = false)
    var id: String = ""

    @field:Element(name = "nm", required = false)
    var name: String = ""
}
