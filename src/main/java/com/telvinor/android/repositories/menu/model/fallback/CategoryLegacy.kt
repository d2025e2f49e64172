/*
 * Binds one legacy XML category (tag ct): its text fields, its products from the ps list and its
 * order time windows from the ao list. Elements that are not mapped here are ignored because
 * strict is false.
 */
package com.telvinor.android.repositories.menu.model.fallback

import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "ct", strict = false)
class CategoryLegacy {
    @get:Element(name = "nm", required = false)
    @set:Element(name = "nm", required = false)
    var name: String? = null

    /**
     * This defaults to an empty string rather than null, so it stays non-null when ds is missing,
     * unless the XML sets it otherwise.
     */
    @get:Element(name = "ds", required = false)
    @set:Element(name = "ds", required = false)
    var description: String? = ""

    @get:Element(name = "id", required = false)
    @set:Element(name = "id", required = false)
    var id: String? = null

    @get:Element(name = "cti", required = false)
    @set:Element(name = "cti", required = false)
    var imagePath: String? = null

    @get:ElementList(entry = "pr", name = "ps", required = false)
    @set:ElementList(entry = "pr", name = "ps", required = false)
    var products: ArrayList<ProductLegacy>? = null

    @get:ElementList(entry = "dr", name = "ao", required = false)
    @set:ElementList(entry = "dr", name = "ao", required = false)
    var orderTimes: List<TimeWindowLegacy>? = null

    /**
     * Collects product ids in list order and keeps duplicates. Products with a null id are
     * dropped, and a missing ps list gives an empty result.
     */
    fun getProductIds(): ArrayList<String> {
        val ids = ArrayList<String>()
        products?.forEach {
            it.id?.let { id -> ids.add(id) }
        }
        return ids
    }
}
