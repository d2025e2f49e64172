package com.telvinor.android.repositories.config.country

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * The "sc" element: a country's site code for phones and for tablets.
 */
@Root(name = "sc", strict = false)
class SitecodeHolder {
    @field:Element(name = "ph", required = false)
    var phone: Int = 0

    @field:Element(name = "tb", required = false)
    var tablet: Int = 0
}
