package com.telvinor.android.repositories.config.country

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * One address autocomplete service of a country, with the key it is called with.
 */
@Root(strict = false)
class AutocompleteSetting {
    @field:Element(name = "ky", required = false)
    var key: String? = null

    companion object {
        const val GOOGLE = 1
        const val TAKEAWAY = 2
    }
}
