package com.telvinor.android.repositories.deliveryarea.fallback

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * A "bi" delivery area offered for the searched location.
 */
@Root(name = "bi", strict = false)
class AreaLegacy {
    @field:Element(name = "id", required = false)
    var id: String = ""

    @field:Element(name = "nm", required = false)
    var name: String = ""
}
