/*
 * Declares the lookup contract for a loaded menu: categories, product groups, sizes, additions,
 * discounts, top sellers, auto-add products and delivery areas, each reached by string id or a
 * related id. Single-item lookups return nullable types for ids that are not found. List lookups
 * return collections instead.
 */
package com.telvinor.android.repositories.menu.model

import com.telvinor.android.repositories.deliveryarea.DeliveryArea
import com.telvinor.android.repositories.enums.DeliveryType
import com.telvinor.android.repositories.menu.model.discounts.DiscountAbstract
import com.telvinor.android.repositories.menu.model.products.Addition
import com.telvinor.android.repositories.menu.model.products.AdditionGroup
import com.telvinor.android.repositories.menu.model.products.AutoAddProduct
import com.telvinor.android.repositories.menu.model.products.ProductGroup
import com.telvinor.android.repositories.menu.model.products.ProductSize

import java.util.ArrayList
import java.util.Calendar

interface IMenu {
    /**
     * Elements are typed Any, so callers must check each item's type before use.
     */
    fun getMenuList(): ArrayList<Any>

    fun getCategory(categoryId: String): Category?
    fun getProductGroup(productGroupId: String): ProductGroup?
    fun getProductGroups(productGroupIds: List<String>): ArrayList<ProductGroup>
    fun getAddition(additionId: String): Addition?
    fun getAdditionGroup(additionGroupId: String): AdditionGroup?
    fun getAdditionGroupByAdditionId(additionId: String): AdditionGroup?
    fun getDiscount(discountId: String): DiscountAbstract?
    fun getDiscounts(date: Calendar): ArrayList<DiscountAbstract>
    /**
     * Same as the date-only overload but also narrowed to one delivery type.
     */
    fun getDiscounts(date: Calendar, deliveryType: DeliveryType): ArrayList<DiscountAbstract>
    fun getTopSeller(sizeId: String): ProductSize?
    fun getTopSellers(): List<ProductSize>
    fun getProductSize(sizeId: String): ProductSize?
    fun getProductSize(productGroupId: String, sizeId: String): ProductSize?
    fun getProductSizes(productGroupId: String): List<ProductSize>?
    fun getAdditionGroups(sizeId: String): ArrayList<AdditionGroup>
    fun getProductGroupBySizeId(sizeId: String): ProductGroup?
    fun validateCategoriesOrderTime(time: Calendar)
    fun getAutoAddProduct(autoAddProductId: String): AutoAddProduct?
    fun getDeliveryCost(id: String): DeliveryArea?
    fun getAdditions(additionGroupId: String): ArrayList<Addition>
}
