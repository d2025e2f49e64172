/*
 * Maps an XML "rs" response onto a RequestResult through Simple XML. Inline "rt" elements fill the
 * restaurant list, an optional "cp" element the searched location, and inline "bi" elements the
 * area list. Unknown elements are ignored because strict is false.
 */
package com.telvinor.android.repositories.restaurant.model.fallback.restaurantlist

import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import com.telvinor.android.repositories.deliveryarea.fallback.AreaLegacy
import com.telvinor.android.repositories.deliveryarea.fallback.SearchedLocation
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "rs", strict = false)
class RestaurantListResult : RequestResult() {
    /**
     * With no "rt" elements, the list keeps its empty ArrayList and is never null. areaLegacies,
     * by contrast, stays null without "bi".
     */
    @field:ElementList(inline = true, required = false, name = "rt")
    var restaurantListItems: List<RestaurantListItemLegacy> = ArrayList()
    @field:Element(required = false, name = "cp")
    var location: SearchedLocation? = null
    @field:ElementList(inline = true, required = false, name = "bi")
    var areaLegacies: List<AreaLegacy>? = null
}
