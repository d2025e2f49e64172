/*
 * Holds a menu as id-keyed maps and answers lookups by id over them. Relations are stored as id
 * lists on each object, such as category productIds, size additionGroupIds and group additionIds.
 * The list methods resolve those ids through the maps and drop any id with no entry. getMenuList
 * flattens the menu into one mixed list: an optional top-seller section, then each category
 * followed by its product groups, in map insertion order.
 */
package com.telvinor.android.repositories.menu.model

import com.google.gson.annotations.Expose
import com.telvinor.android.repositories.deliveryarea.DeliveryArea
import com.telvinor.android.repositories.enums.DeliveryType
import com.telvinor.android.repositories.menu.model.discounts.DiscountAbstract
import com.telvinor.android.repositories.menu.model.products.Addition
import com.telvinor.android.repositories.menu.model.products.AdditionGroup
import com.telvinor.android.repositories.menu.model.products.AutoAddProduct
import com.telvinor.android.repositories.menu.model.products.ProductGroup
import com.telvinor.android.repositories.menu.model.products.ProductSize
import java.util.Calendar

class Menu : IMenu {

    @Expose(deserialize = false)
    var discounts = linkedMapOf<String, DiscountAbstract>()
    @Expose(deserialize = false)
    lateinit var categories: LinkedHashMap<String, Category>
    @Expose(deserialize = false)
    lateinit var productGroups: LinkedHashMap<String, ProductGroup>
    @Expose(deserialize = false)
    lateinit var productSizes: LinkedHashMap<String, ProductSize>
    @Expose(deserialize = false)
    lateinit var additionGroups: LinkedHashMap<String, AdditionGroup>
    @Expose(deserialize = false)
    lateinit var additions: LinkedHashMap<String, Addition>
    @Expose(deserialize = false)
    var autoAddProducts = linkedMapOf<String, AutoAddProduct>()
    @Expose(deserialize = false)
    lateinit var deliveryCosts: LinkedHashMap<String, DeliveryArea>

    /**
     * These hold product size ids, not group ids, and their order sets the order of the top-seller
     * section.
     */
    var topSellerIds = listOf<String>()

    /**
     * Each Category is followed by the objects it heads. Example: top sellers [s1, s2] and one
     * category C with productIds [g1, gX], where gX is unknown, give [POPULAR, s1, s2, C, g1].
     */
    override fun getMenuList(): ArrayList<Any> {
        val list = ArrayList<Any>()

        val topSellers = getTopSellers()
        if (topSellers.isNotEmpty()) {
            // This synthetic section has the id POPULAR and an empty name, and its productIds hold
            // size ids rather than group ids.
            val category = Category()
            category.id = "POPULAR"
            category.name = ""
            category.productIds = topSellers.map { it.id }
            list.add(category)
            list.addAll(topSellers)
        }

        for (category in categories.values) {
            list.add(category)
            list.addAll(getProductGroups(category.productIds))
        }
        return list
    }

    override fun getCategory(categoryId: String) = categories[categoryId]

    override fun getProductGroup(productGroupId: String) = productGroups[productGroupId]

    /**
     * Scans every group's sizes and returns the first group in insertion order that contains the
     * id, or null.
     */
    override fun getProductGroupBySizeId(sizeId: String) = productGroups.values.firstOrNull { it.productSizes.values.any { it.id == sizeId } }

    /**
     * Keeps the order of the given ids and skips ids missing from productGroups, so the result can
     * be shorter than the input.
     */
    override fun getProductGroups(productGroupIds: List<String>): ArrayList<ProductGroup> {
        val list = ArrayList<ProductGroup>()
        for (id in productGroupIds) {
            val group = getProductGroup(id)
            if (group != null) {
                list.add(group)
            }
        }
        return list
    }

    override fun getProductSize(sizeId: String) = productSizes[sizeId]

    /**
     * Returns null when the group is unknown, and also when the group exists but none of its sizes
     * has this id.
     */
    override fun getProductSize(productGroupId: String, sizeId: String) = getProductSizes(productGroupId)?.firstOrNull { it.id == sizeId }

    override fun getProductSizes(productGroupId: String) = getProductGroup(productGroupId)?.productSizes?.values?.toList()

    override fun getAdditionGroup(additionGroupId: String) = additionGroups[additionGroupId]

    /**
     * An addition listed in several groups resolves to the earliest-inserted group.
     */
    override fun getAdditionGroupByAdditionId(additionId: String) = additionGroups.values.firstOrNull { it.additionIds.contains(additionId) }

    /**
     * An unknown size gives an empty list and unknown group ids are skipped, so the result is
     * never null.
     */
    override fun getAdditionGroups(sizeId: String): ArrayList<AdditionGroup> {
        val list = ArrayList<AdditionGroup>()
        productSizes[sizeId]?.let {
            for (id in it.additionGroupIds) {
                val group = getAdditionGroup(id)
                if (group != null) {
                    list.add(group)
                }
            }
        }
        return list
    }

    override fun getAddition(additionId: String) = additions[additionId]

    override fun getAdditions(additionGroupId: String): ArrayList<Addition> {
        val list = ArrayList<Addition>()
        additionGroups[additionGroupId]?.let {
            for (id in it.additionIds) {
                val addition = additions[id]
                if (addition != null) {
                    list.add(addition)
                }
            }
        }
        return list
    }

    override fun getAutoAddProduct(autoAddProductId: String) = autoAddProducts[autoAddProductId]

    override fun getDiscount(discountId: String) = discounts[discountId]

    override fun getDiscounts(date: Calendar, deliveryType: DeliveryType): ArrayList<DiscountAbstract> {
        // Keeps only discounts available at the given time whose delivery type matches exactly,
        // and returns them in a new list.
        return ArrayList(discounts.values.filter { it.isAvailable(date) && it.deliveryType == deliveryType })
    }

    override fun getDiscounts(date: Calendar) = ArrayList(discounts.values.filter { it.isAvailable(date) })

    /**
     * Returns null unless sizeId appears in topSellerIds, and also when productSizes has no entry
     * for it.
     */
    override fun getTopSeller(sizeId: String): ProductSize? {
        var productSize: ProductSize? = null
        topSellerIds.firstOrNull { it == sizeId }?.let {
            productSize = getProductSize(it)
        }
        return productSize
    }

    override fun getTopSellers() = topSellerIds.mapNotNull { getTopSeller(it) }

    override fun getDeliveryCost(id: String): DeliveryArea? = TODO("not implemented")

    /**
     * Calls getOpeningStatusByServerTime on every category and ignores the results, so any effect
     * comes from that call itself.
     */
    override fun validateCategoriesOrderTime(time: Calendar) {
        for (category in categories.values)
            category.getOpeningStatusByServerTime(time)
    }
}
