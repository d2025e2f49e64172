/*
 * Checks RestaurantsList on items built in memory. The tests cover sorting by each SortingValue
 * and alphabetically, ordering by opening status, and filtering by delivery type, sub-cuisine,
 * cuisine and name. The item helper fills every SortingValue from a function, so a test can give
 * the chosen key an order that differs from all the others.
 */
package com.telvinor.android.repositories.restaurant

import com.telvinor.android.repositories.config.country.Cuisine
import com.telvinor.android.repositories.enums.DeliveryType
import com.telvinor.android.repositories.enums.DeliveryType.DELIVERY
import com.telvinor.android.repositories.enums.DeliveryType.DELIVERY_AND_PICKUP
import com.telvinor.android.repositories.enums.DeliveryType.PICKUP
import com.telvinor.android.repositories.enums.OpeningStatus
import com.telvinor.android.repositories.enums.SortingValue
import com.telvinor.android.repositories.restaurant.model.RestaurantListItem
import com.telvinor.android.repositories.restaurant.model.RestaurantsList
import org.junit.Assert.assertEquals
import org.junit.Test

class RestaurantsListTest {

    /**
     * Every enum constant gets a sorting value from `value`. The LinkedHashMap keeps them in enum
     * order.
     */
    private fun item(name: String, type: DeliveryType = DELIVERY_AND_PICKUP, subs: List<Int> = emptyList(),
                     cuisines: List<Int> = emptyList(), value: (SortingValue) -> Double = { 0.0 }) =
        RestaurantListItem().apply {
            this.name = name; deliveryType = type; subCuisines = subs; this.cuisines = cuisines
            // The default function gives 0.0 for every key, which makes all items equal on every
            // sort.
            sortingValues = LinkedHashMap(SortingValue.values().associateWith(value))
        }

    /**
     * Joining the names with no separator turns an order into a short string such as "bca".
     */
    private fun names(list: RestaurantsList) = list.joinToString("") { it.name }

    @Test
    fun sortsByTheChosenValue() {
        val keys = listOf(SortingValue.RELEVANT, SortingValue.MINIMAL_ORDER, SortingValue.DISTANCE,
            SortingValue.ESTIMATED_DELIVERY_TIME, SortingValue.DELIVERY_COST, SortingValue.AVERAGE_PRICE, SortingValue.REVIEW)
        for (key in keys) {
            // Only the chosen value orders b < c < a; every other value orders a < b < c.
            val list = RestaurantsList(listOf("a" to 3.0, "b" to 1.0, "c" to 2.0).mapIndexed { i, (n, v) ->
                item(n) { if (it == key) v else i.toDouble() }
            })
            list.sort(key)
            // Ascending values 1, 2, 3 give "bca". REVIEW is expected in the opposite direction,
            // 3, 2, 1, which gives "acb".
            assertEquals(key.name, if (key == SortingValue.REVIEW) "acb" else "bca", names(list))
        }
        val list = RestaurantsList(listOf(item("b"), item("C"), item("a")))
        list.sort(SortingValue.ALPHABETICAL)
        // The expected "abC" shows that the alphabetical sort ignores case, since a plain string
        // order would put "C" first.
        assertEquals("abC", names(list))
    }

    @Test
    fun sortsOpenBeforePreorderBeforeClosedKeepingOrder() {
        // mapOf keeps insertion order, so the list starts as 1, 2, 3, 4.
        val statuses = mapOf("1" to OpeningStatus.CLOSED, "2" to OpeningStatus.OPEN, "3" to OpeningStatus.PREORDER, "4" to OpeningStatus.OPEN)
        val list = RestaurantsList(statuses.map { (n, s) -> item(n).apply { deliveryOpeningStatus = s; pickupOpeningStatus = s } })
        list.sortByOpenClosedStatus(DELIVERY)
        // OPEN items 2 and 4 keep their relative order, followed by PREORDER 3 and then CLOSED 1.
        // This shows the sort is stable within each status.
        assertEquals("2431", names(list))
    }

    @Test
    fun filtersByDeliveryTypeSubCuisineCuisineAndName() {
        val all = listOf(item("d", DELIVERY, listOf(7)), item("p", PICKUP, listOf(8)), item("b", DELIVERY_AND_PICKUP, listOf(7)))
        // With no sub-cuisine selected, PICKUP keeps the pickup-only item and the
        // DELIVERY_AND_PICKUP item.
        assertEquals("pb", names(RestaurantsList(all).apply { filter(PICKUP, RestaurantsList.NO_SELECTION) }))
        // DELIVERY_AND_PICKUP keeps both single-mode items, and the sub-cuisine 7 then removes p.
        assertEquals("db", names(RestaurantsList(all).apply { filter(DELIVERY_AND_PICKUP, 7) }))
        assertEquals("b", names(RestaurantsList(all).apply { filter(PICKUP, 7) }))

        val pizza = Cuisine().apply { id = 1; subCuisines = arrayListOf(Cuisine().apply { id = 11 }) }
        val sushi = Cuisine().apply { id = 2; subCuisines = arrayListOf(Cuisine().apply { id = 21 }) }
        val list = RestaurantsList(listOf(item("Pizza Roma", subs = listOf(11), cuisines = listOf(1)),
            item("Sushi Bar", subs = listOf(21), cuisines = listOf(2))))
        // addCuisines turns each item's sub-cuisine ids into Cuisine objects from the given list,
        // as the next check shows for id 11.
        list.addCuisines(listOf(pizza, sushi))
        assertEquals(listOf(11), list[0].subCuisinesList.map { it.id })
        // Each filter runs on a fresh RestaurantsList built from `list`, and the next check
        // expects both restaurants still to be available there.
        assertEquals("Pizza Roma", names(RestaurantsList(list).apply { filter(pizza) }))
        // "BAR" matches "Sushi Bar", so the name filter ignores case.
        assertEquals("Sushi Bar", names(RestaurantsList(list).apply { filter("BAR") }))
    }
}
