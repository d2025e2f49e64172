/*
 * Wraps a flat menu list in which each Category precedes its items. The delivery-type constructor
 * filters out empty entries, and the other methods map item positions to the category that heads
 * them.
 */
package com.telvinor.android.repositories.menu.model

import com.telvinor.android.repositories.enums.DeliveryType
import com.telvinor.android.repositories.menu.model.products.ProductGroup

class MenuList : ArrayList<Any> {

    override val size: Int get() = super.size

    override fun removeAt(i: Int): Any {
        return super.removeAt(i)
    }


    constructor(menuObjectList: List<Any>, deliveryType: DeliveryType) : super(menuObjectList) {
        filter(deliveryType)
    }

    constructor(menuObjectList : List<Any>): super(menuObjectList)




    // Removes product groups without sizes and categories without products
    fun filter(deliveryType: DeliveryType) {
        // Iterates over a copy, because removing from the list while iterating it directly would
        // throw ConcurrentModificationException. remove deletes the first equal element.
        val clone = this.clone() as MenuList

        for (item in clone) {
            if (item is ProductGroup && item.productSizesIds.isEmpty()) {
                remove(item)
            }
            if (item is Category && item.productIds.isEmpty()) {
                remove(item)
            }
        }
    }

    /**
     * Walks back to the nearest preceding Category, or returns -1 if the position is past the end
     * or no category precedes it. Example: in [C1, g1, C2, g2], position 3 gives 2.
     */
    fun getPositionOfCagegoryForObject(position : Int) : Int {
        if (position >= size) return -1
        else if (this[position] is Category) return position
        else {
            for (i in position downTo 0) {
                if (this[i] is Category) return i
            }
        }
        return -1
    }

    fun getPositionForCategory(category : Category) : Int {
        forEachIndexed { index, pos ->
            if (pos is Category && pos.id == category.id) {
                return index
            }
        }
        return -1
    }

    fun getCategoryForPosition(objectPosition: Int) : Category?= if (getPositionOfCagegoryForObject(objectPosition) == -1) null else this[getPositionOfCagegoryForObject(objectPosition)] as? Category


    /**
     * Matches ProductGroup names only, ignoring case. Categories are left out, and an empty query
     * returns this same list rather than a copy.
     */
    fun searchByQuery(query : String) : MenuList {
        if (query.isEmpty()){
            return this
        }
        val list = ArrayList<Any>()
        forEach {
            if (it is ProductGroup && it.name.toLowerCase().contains(query.toLowerCase())) {
                list.add(it)
            }
        }
        return MenuList(list)
    }
}
