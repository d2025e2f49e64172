/*
 * Maps the "ac" XML element to two optional autocomplete settings and a number that picks which
 * one applies.
 */
package com.telvinor.android.repositories.config.country

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "ac", strict = false)
class AutocompleteInfo {

    @field:Element(name = "gp")
    var googleAutocomplete: AutocompleteSetting? = null

    @field:Element(name = "nm")
    var nominatimAutocomplete: AutocompleteSetting? = null

    @field:Element(name = "as")
    var preferredService: Int = 0

    /**
     * If preferredService equals GOOGLE this returns the "gp" setting, and if it equals TAKEAWAY
     * it returns the "nm" setting. Any other value gives null.
     */
    val preferredSetting: AutocompleteSetting?
        get() = when (preferredService) {
            AutocompleteSetting.GOOGLE -> googleAutocomplete
            AutocompleteSetting.TAKEAWAY -> nominatimAutocomplete
            else -> null
        }
}
