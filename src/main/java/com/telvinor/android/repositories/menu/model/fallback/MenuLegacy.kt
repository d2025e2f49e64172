/*
 * Binds the root of the legacy XML menu (tag mc), a RequestResult that holds a cs container plus
 * an ap list of auto-add products. The getters flatten the nested tree step by step: categories
 * lead to products, products and their sizes lead to addition groups, and groups lead to
 * additions. Each call builds new lists from the parsed tree and caches nothing.
 */
package com.telvinor.android.repositories.menu.model.fallback

import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "mc", strict = false)
class MenuLegacy : RequestResult() {
    @get:Element(name = "cs", required = false)
    @set:Element(name = "cs", required = false)
    var container: Container? = null

    /**
     * Both categories and discounts read through container, so assignments are ignored and both
     * are null when the cs element is absent.
     */
    var categories: ArrayList<CategoryLegacy>? = null
        get() = container?.categories

    var discounts: ArrayList<DiscountLegacy>? = null
        get() = container?.currentDiscounts

    @get:ElementList(name = "ap", required = false)
    @set:ElementList(name = "ap", required = false)
    var autoAddProducts: ArrayList<AutoAddProductLegacy>? = null

    @Root(name = "cs", strict = false)
    class Container {
        /**
         * Inline means the ct entries sit directly under cs with no wrapping element.
         */
        @get:ElementList(entry = "ct", inline = true, required = false)
        @set:ElementList(entry = "ct", inline = true, required = false)
        var categories: ArrayList<CategoryLegacy>? = null

        @get:ElementList(name = "ks", entry = "kk", required = false)
        @set:ElementList(name = "ks", entry = "kk", required = false)
        var currentDiscounts: ArrayList<DiscountLegacy>? = null

        /**
         * Both discount lists use kk entries, but only the ks list (currentDiscounts) backs the
         * discounts property.
         */
        @get:ElementList(name = "ak", entry = "kk", required = false)
        @set:ElementList(name = "ak", entry = "kk", required = false)
        var allDiscounts: ArrayList<DiscountLegacy>? = null
    }

    fun getProducts(): ArrayList<ProductLegacy> {
        val products = ArrayList<ProductLegacy>()
        // A category without a product list adds none, as in getProductsAndSizes.
        categories?.forEach {
            it.products?.let { categoryProducts -> products.addAll(categoryProducts) }
        }
        return products
    }

    /**
     * Each product is followed at once by its sizes, one level deep. Sizes of sizes are not added.
     */
    fun getProductsAndSizes(): ArrayList<ProductLegacy> {
        val products = ArrayList<ProductLegacy>()
        categories?.forEach {
            it.products?.forEach { product ->
                products.add(product)
                product.sizes?.let { sizes -> products.addAll(sizes) }
            }
        }
        return products
    }

    /**
     * The groups come from both products and their sizes, and the same group object can appear
     * more than once.
     */
    fun getAdditionGroups(): ArrayList<AdditionGroupLegacy> {
        val groups = ArrayList<AdditionGroupLegacy>()
        getProductsAndSizes().forEach {
            it.additionGroups?.let { additionGroups -> groups.addAll(additionGroups) }
        }
        return groups
    }

    /**
     * Additions are not deduplicated, so an addition shared by several groups appears once per
     * group.
     */
    fun getAdditions(): ArrayList<AdditionProductLegacy> {
        val additions = ArrayList<AdditionProductLegacy>()
        getAdditionGroups().forEach {
            it.additions?.let { groupAdditions -> additions.addAll(groupAdditions) }
        }
        return additions
    }
}
