/*
 * Holds one restaurant's list data on top of RestaurantAbstract, including cuisine and payment
 * ids, minimum costs, sorting values and opening times per delivery type. The lateinit fields must
 * be assigned before they are read, or Kotlin throws.
 */
package com.telvinor.android.repositories.restaurant.model

import android.text.TextUtils
import com.telvinor.android.repositories.config.country.Cuisine
import com.telvinor.android.repositories.enums.DeliveryType
import com.telvinor.android.repositories.enums.SortingValue
import java.math.BigDecimal

class RestaurantListItem : RestaurantAbstract() {
    lateinit var cuisines: List<Int>
    lateinit var subCuisines: List<Int>
    lateinit var paymentMethods: List<Int>
    lateinit var minimumDeliveryCosts: BigDecimal
    lateinit var minimumOrderCosts: BigDecimal
    lateinit var sortingValues: LinkedHashMap<SortingValue, Double>
    var cuisinesList: List<Cuisine> = ArrayList()
    var subCuisinesList: List<Cuisine> = ArrayList()

    var searchScore: Double = 0.0
    var isTip: Boolean = false
    var isNew: Boolean = false
    lateinit var deliveryOpeningTime: String
    lateinit var pickupOpeningTime: String

    /**
     * Only DELIVERY and PICKUP return a set field; any other type yields the fixed text
     * "undefined".
     */
    fun getOpeningTime(deliveryType: DeliveryType): String = when (deliveryType) {
        DeliveryType.DELIVERY -> deliveryOpeningTime
        DeliveryType.PICKUP -> pickupOpeningTime
        else -> "undefined"
    }

    /**
     * Joins the localized names of at most [countLimit] sub cuisines with ", ".
     */
    fun getSubCuisinesText(currentLanguage: String, countLimit: Int): String {
        val finalTag = StringBuilder()
        // An empty list or a countLimit below 1 returns an empty string.
        if (subCuisinesList.isNotEmpty() && countLimit >= 1) {
            for (i in subCuisinesList.indices) {
                if (i == countLimit) {
                    break
                }
                // Entries with no name map, or no name for currentLanguage, are skipped but still
                // count toward the index limit. For example, with limit 2 and an unnamed first
                // entry, only the second name is shown.
                val cuisineName = subCuisinesList[i].nameByIsoCodeMap?.get(currentLanguage)
                if (!TextUtils.isEmpty(cuisineName)) {
                    if (finalTag.isNotEmpty()) {
                        finalTag.append(", ")
                    }
                    finalTag.append(cuisineName)
                    if (i == subCuisinesList.size - 1 || i == countLimit - 1) {
                        break
                    }
                }
            }
        }
        return finalTag.toString()
    }
}
