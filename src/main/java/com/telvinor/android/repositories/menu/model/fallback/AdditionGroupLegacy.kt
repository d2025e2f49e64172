/*
 * Binds one legacy XML addition group (tag sd) to a name, a numeric type and a list of addition
 * products, and skips unknown child elements because strict is false. The id and layout helpers
 * read only type and additions.
 */
package com.telvinor.android.repositories.menu.model.fallback

import com.telvinor.android.repositories.menu.model.products.AdditionGroup
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "sd", strict = false)
class AdditionGroupLegacy {
    @get:Element(name = "nm", required = false)
    @set:Element(name = "nm", required = false)
    var name: String? = null

    @get:Element(name = "tp", required = false)
    @set:Element(name = "tp", required = false)
    var type: Int? = null

    @get:ElementList(entry = "ch", name = "cc", required = false)
    @set:ElementList(entry = "ch", name = "cc", required = false)
    var additions: ArrayList<AdditionProductLegacy>? = null

    /**
     * Joins the type and each addition's id with no separator, so type 2 with ids 7 and 15 gives
     * 2715. A null type adds the literal text null.
     */
    fun getId(): String {
        val id = StringBuilder()
        id.append(type)
        additions?.forEach {
            id.append(it.getId())
        }
        return id.toString()
    }

    fun getLayoutType(): AdditionGroup.LayoutType? {
        // Types 1 and 3 both map to SPINNER. Any other value, including a missing tp, gives null.
        return when (type) {
            1 -> AdditionGroup.LayoutType.SPINNER
            2 -> AdditionGroup.LayoutType.CHECKBOX
            3 -> AdditionGroup.LayoutType.SPINNER
            else -> null
        }
    }

    fun getAdditionIds(): ArrayList<String> {
        val ids = ArrayList<String>()
        additions?.forEach {
            // Additions whose id is null are skipped. Order and duplicates are kept.
            it.getId()?.let { id -> ids.add(id) }
        }
        return ids
    }
}
