/*
 * Parses a legacy restaurant-list XML with Persister in non-strict mode and converts its parts
 * with RestaurantListItemLegacyConverter: the searched location, the delivery areas and the
 * restaurants. The first restaurant fills every block. The second has only a name, two flags and a
 * delivery block with one value, which shows how missing blocks convert.
 */
package com.telvinor.android.repositories.restaurant

import com.telvinor.android.repositories.enums.DeliveryType
import com.telvinor.android.repositories.enums.OnlineStatus
import com.telvinor.android.repositories.enums.OpeningStatus
import com.telvinor.android.repositories.enums.PolygonStatus
import com.telvinor.android.repositories.enums.SortingValue
import com.telvinor.android.repositories.restaurant.model.fallback.restaurantlist.RestaurantListItemLegacyConverter
import com.telvinor.android.repositories.restaurant.model.fallback.restaurantlist.RestaurantListResult
import org.junit.Assert.assertEquals
import org.junit.Test
import org.simpleframework.xml.core.Persister
import java.math.BigDecimal

class RestaurantListXmlTest {

    /**
     * Restaurant 10 has address, cuisines, sorting values, delivery and pickup states, cost tiers
     * and payment methods. Restaurant 11 has no cuisines, address or delivery costs.
     */
    private val xml = """<rs>
        <cp><pc>1011</pc><ct>Amsterdam</ct><st>Dam</st></cp>
        <rt><id>10</id><nm>Pizza Roma</nm><rv>8.5</rv><op>1</op><tip>1</tip><ply>2</ply>
          <ad><pc>1012</pc><ct>Amsterdam</ct><st>Kalverstraat</st><la>52.37</la><lo>4.89</lo></ad>
          <cs><ct>1</ct><ct>2</ct></cs><sc><si>11</si></sc><sr><s1>2</s1><s4>1.5</s4></sr>
          <dm><ah>2</ah><dl><oc>1</oc></dl><pu><oc>2</oc><oa>17:00:00</oa></pu></dm>
          <dc><co><fr>0</fr><to>20</to><ct>2.50</ct></co><co><fr>20</fr><to>99</to><ct>0</ct></co><pp><pc>1011</pc></pp><ma>15</ma></dc>
          <pm><me><id>18</id></me><me><id>6</id></me></pm></rt>
        <rt><id>11</id><nm>Sushi</nm><op>0</op><ply>7</ply><dm><ah>3</ah></dm></rt>
        <bi><id>5</id><nm>Centrum</nm></bi>
        </rs>"""

    @Test
    fun convertsTheLegacyRestaurantList() {
        val result = Persister().read(RestaurantListResult::class.java, xml, false)
        val converter = RestaurantListItemLegacyConverter()
        // The location and area fields are nullable in the parsed result. This document contains
        // both, so `!!` holds.
        val location = converter.convertSearchLocation(result.location!!)
        assertEquals("1011 Amsterdam Dam", "${location.id} ${location.city} ${location.street}")
        assertEquals(listOf("5 Centrum"), converter.convertDeliveryAreaList(result.areaLegacies!!).map { "${it.id} ${it.name}" })

        // Destructuring takes the first two converted items, in document order.
        val (pizza, sushi) = converter.convertRestaurantList(result.restaurantListItems)
        // <ah>2</ah> gives DELIVERY_AND_PICKUP here, and Sushi's <ah>3</ah> gives PICKUP.
        assertEquals(DeliveryType.DELIVERY_AND_PICKUP, pizza.deliveryType)
        assertEquals(OpeningStatus.OPEN, pizza.deliveryOpeningStatus)
        // Each mode has its own status. The delivery block's <oc>1</oc> gives OPEN, and the pickup
        // block's <oc>2</oc> gives PREORDER with its <oa> time.
        assertEquals(OpeningStatus.PREORDER, pizza.pickupOpeningStatus)
        assertEquals("17:00:00", pizza.getOpeningTime(DeliveryType.PICKUP))
        assertEquals(BigDecimal("15"), pizza.minimumOrderCosts)
        // The expected 2.50 is the first cost tier's value, even though the second tier costs 0.
        assertEquals(BigDecimal("2.50"), pizza.minimumDeliveryCosts)
        assertEquals(listOf(1, 2), pizza.cuisines)
        assertEquals(listOf(11), pizza.subCuisines)
        // Only s1 and s4 are present. s4's 1.5 is read back as the DISTANCE value.
        assertEquals(1.5, pizza.sortingValues[SortingValue.DISTANCE]!!, 0.0)
        assertEquals(listOf(18, 6), pizza.paymentMethods)
        assertEquals("Amsterdam 52.37", "${pizza.address.city} ${pizza.address.latitude}")
        assertEquals(OnlineStatus.ONLINE, pizza.onlineStatus)
        assertEquals(true, pizza.isTip)
        // <ply>2</ply> gives NO_DELIVERY, and Sushi's <ply>7</ply> gives NO_POLYGON.
        assertEquals(PolygonStatus.NO_DELIVERY, pizza.polygonStatus)

        // A restaurant without cuisines or delivery block still converts.
        assertEquals(emptyList<Int>(), sushi.cuisines)
        assertEquals(DeliveryType.PICKUP, sushi.deliveryType)
        // Sushi has no delivery block, and its delivery status comes out CLOSED. Its <op>0</op>
        // gives OFFLINE, where Pizza Roma's <op>1</op> gives ONLINE.
        assertEquals(OpeningStatus.CLOSED, sushi.deliveryOpeningStatus)
        assertEquals(OnlineStatus.OFFLINE, sushi.onlineStatus)
        assertEquals(PolygonStatus.NO_POLYGON, sushi.polygonStatus)
    }
}
