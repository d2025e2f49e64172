/*
 * Tests opening-status rules on Availability and order-time slots on Restaurant. The cases cover
 * plain daily windows, a window past midnight, and a per-date exception that replaces the weekday
 * windows. The helpers build calendars in May 2024 and an Availability with the same windows under
 * keys 1 to 7, so the weekday never matters.
 */
package com.telvinor.android.repositories.time

import com.telvinor.android.repositories.enums.DeliveryType
import com.telvinor.android.repositories.enums.OpeningStatus
import com.telvinor.android.repositories.restaurant.model.Restaurant
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Calendar

class OpeningTimesTest {

    /**
     * Seconds and milliseconds are zeroed, so every instant is exact to the minute.
     */
    private fun at(day: Int, hour: Int, minute: Int = 0): Calendar =
        Calendar.getInstance().apply { set(2024, Calendar.MAY, day, hour, minute, 0); set(Calendar.MILLISECOND, 0) }

    /** The same windows on every weekday. */
    private fun availability(vararg windows: Pair<String, String>) = Availability().apply {
        // Each key builds its own list of windows, with times parsed by TimeUtils.getTimeOnly.
        deliveryTimes = LinkedHashMap((1..7).associateWith { _ ->
            windows.map { (s, e) -> TimeWindow().apply { startTime = TimeUtils.getTimeOnly(s); endTime = TimeUtils.getTimeOnly(e) } }
                .toMutableList()
        })
    }

    @Test
    fun openPreorderAndClosedAroundWindows() {
        val lunchAndDinner = availability("11:00" to "14:00", "17:00" to "22:00")
        // 10:00 is before the first window, which gives PREORDER. 12:00 is inside one, and 15:00
        // falls between the two windows, which is again PREORDER. 23:00 is past the last window,
        // which gives CLOSED.
        assertEquals(OpeningStatus.PREORDER, lunchAndDinner.getOpeningStatus(at(15, 10)))
        assertEquals(OpeningStatus.OPEN, lunchAndDinner.getOpeningStatus(at(15, 12)))
        assertEquals(OpeningStatus.PREORDER, lunchAndDinner.getOpeningStatus(at(15, 15)))
        assertEquals(OpeningStatus.CLOSED, lunchAndDinner.getOpeningStatus(at(15, 23)))
        // A window from 00:00 to 00:00 has no length, so noon is CLOSED.
        assertEquals(OpeningStatus.CLOSED, availability("00:00" to "00:00").getOpeningStatus(at(15, 12)))
    }

    @Test
    fun windowPassingMidnight() {
        val late = availability("18:00" to "02:00")
        assertEquals(OpeningStatus.OPEN, late.getOpeningStatus(at(15, 23)))
        // Midnight and 01:00 on the 16th still fall in the 15th's 18:00–02:00 window.
        assertEquals(OpeningStatus.OPEN, late.getOpeningStatus(at(16, 0)))
        assertEquals(OpeningStatus.OPEN, late.getOpeningStatus(at(16, 1)))
        // At 03:00 the window has ended. The result is CLOSED, not a preorder for that evening's
        // 18:00 window, which only gives PREORDER later at 10:00.
        assertEquals(OpeningStatus.CLOSED, late.getOpeningStatus(at(16, 3)))
        assertEquals(OpeningStatus.PREORDER, late.getOpeningStatus(at(16, 10)))
    }

    @Test
    fun exceptionTimesReplaceTheWeekdayTimes() {
        val holiday = availability("11:00" to "22:00").apply {
            // The exception is keyed by the date's midnight in milliseconds, from
            // getDateWithoutTime. Its value is the 20:00–21:00 window list, taken from another
            // Availability.
            exceptionDeliveryTimes = linkedMapOf(TimeUtils.getDateWithoutTime(at(15, 0)).timeInMillis to
                availability("20:00" to "21:00").deliveryTimes[1]!!)
        }
        // On the 15th, the exception's 20:00 window replaces 11:00–22:00, so noon is PREORDER. The
        // 16th has no exception and is OPEN at noon under the weekday window.
        assertEquals(OpeningStatus.PREORDER, holiday.getOpeningStatus(at(15, 12)))
        assertEquals(OpeningStatus.OPEN, holiday.getOpeningStatus(at(16, 12)))
    }

    @Test
    fun orderTimesStartAfterPreparation() {
        val restaurant = Restaurant().apply { availability = availability("17:00" to "19:00") }
        val noon = at(15, 12)
        // Each check calls validateOpeningStatus with the same instant before asking for slots.
        restaurant.validateOpeningStatus(noon, DeliveryType.DELIVERY)
        // At noon, before the 17:00–19:00 window, the first slot is 45 minutes after opening.
        // Slots then follow every 15 minutes up to 18:45, since 19:00 is not offered.
        assertEquals(listOf("17:45", "18:00", "18:15", "18:30", "18:45"), restaurant.getPossibleOrderTimes(noon, DeliveryType.DELIVERY))
        val open = at(15, 17, 32)
        restaurant.validateOpeningStatus(open, DeliveryType.DELIVERY)
        // At 17:32, adding 45 minutes gives 18:17, which is rounded up to 18:20. The next slots
        // are 18:35 and 18:50; 19:05 would fall after closing.
        assertEquals(listOf("18:20", "18:35", "18:50"), restaurant.getPossibleOrderTimes(open, DeliveryType.DELIVERY))
    }
}
