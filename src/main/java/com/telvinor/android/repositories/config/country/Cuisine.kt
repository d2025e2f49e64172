package com.telvinor.android.repositories.config.country

import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * A cuisine of the configuration, with its sub cuisines. Two cuisines are equal when their ids are.
 */
@Root(name = "cu", strict = false)
class Cuisine {
    @field:Element(name = "id")
    var id: Int = 0

    @field:Element(name = "nm", required = false)
    var nameByIsoCode: LocalizedTranslations? = null

    @field:ElementList(name = "sub", entry = "cu", required = false)
    var subCuisines: ArrayList<Cuisine> = ArrayList()

    val nameByIsoCodeMap: HashMap<String, String?>?
        get() = nameByIsoCode?.map

    fun getSubCuisinesByIds(ids: List<Int>): List<Cuisine> = subCuisines.filter { ids.contains(it.id) }

    override fun equals(other: Any?): Boolean = other is Cuisine && other.id == id

    override fun hashCode(): Int = id
}
