/*
 * A menu product that holds its sizes in a LinkedHashMap, so the order in which sizes were put in
 * decides which one is the default.
 */
package com.telvinor.android.repositories.menu.model.products

import com.telvinor.android.repositories.menu.model.Category
import com.telvinor.android.repositories.menu.model.FoodInformation
import java.util.ArrayList
import java.util.LinkedHashMap

class ProductGroup {
    lateinit var name: String

    var description: String = ""

    var imagePath: String = ""

    lateinit var category: Category

    @Deprecated(message = "use foodInformation")
    var additives: ArrayList<String>? = null

    @Deprecated(message = "use foodInformation")
    var allergens: ArrayList<String>? = null

    @Deprecated(message = "use foodInformation")
    var alcholVolume: Float = 0.0f

    @Deprecated(message = "use foodInformation")
    var caffeineAmount: Float = 0.0f

    @Deprecated(message = "use foodInformation")
    var nutritionFacts: String? = null

    /**
     * This lateinit property and the other lateinit ones must be assigned before they are read.
     */
    lateinit var id: String

    lateinit var foodInformation: FoodInformation

    /**
     * This list is separate from productSizes and is not updated from it here.
     */
    @Deprecated(message = "Use productSizes instead")
    var productSizesIds: ArrayList<String> = arrayListOf()
    /**
     * The map keeps insertion order, so the first size added is the default.
     */
    var productSizes = LinkedHashMap<String, ProductSize>()

    @Deprecated(message = "Use getDefaultSize()")
    fun getDefaultSizeId(): String {
        // Returns "" when there are no sizes.
        return productSizes.values.firstOrNull()?.id ?: ""
    }

    fun getDefaultSize(): ProductSize {
        // Throws NoSuchElementException when productSizes is empty.
        return productSizes.values.first()
    }
}
