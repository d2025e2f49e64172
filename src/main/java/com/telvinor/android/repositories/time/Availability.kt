package com.telvinor.android.repositories.time

import com.telvinor.android.repositories.enums.DeliveryType
import com.telvinor.android.repositories.enums.OpeningStatus
import java.util.Calendar

class Availability {

    /**
     * Weekday restriction according to Calendar.DAY_OF_WEEK; -1 means no restriction
     */
    var weekday: Int = -1

    /**
     * Key Int represents the weekday according to Calendar.DAY_OF_WEEK
     */
    var deliveryTimes: LinkedHashMap<Int, MutableList<TimeWindow>> = linkedMapOf()

    /**
     * Key Int represents the weekday according to Calendar.DAY_OF_WEEK
     */
    var pickupTimes: LinkedHashMap<Int, MutableList<TimeWindow>> = linkedMapOf()

    /**
     * DeliveryTimes with exceptions, keyed by the date (without time) in milliseconds
     */
    var exceptionDeliveryTimes: LinkedHashMap<Long, MutableList<TimeWindow>>? = null

    /**
     * PickupTimes with exceptions, keyed by the date (without time) in milliseconds
     */
    var exceptionPickupTimes: LinkedHashMap<Long, MutableList<TimeWindow>>? = null

    /**
     * Calculates the current openingStatus
     *
     * @returns OpeningStatus
     */
    fun getOpeningStatus(calendar: Calendar, deliveryType: DeliveryType = DeliveryType.DELIVERY): OpeningStatus {
        // For that date, exception windows replace the regular weekday windows entirely.
        val times = getTimes(calendar, deliveryType)
        // If the day has no windows, the loop never runs and the result stays OPEN.
        var openingStatus = OpeningStatus.OPEN
        for (timeWindow: TimeWindow in times) {
            // Once any window is checked, the fallback becomes CLOSED, so a time after every
            // window counts as closed.
            openingStatus = OpeningStatus.CLOSED
            val start = TimeUtils.timeToToday(timeWindow.startTime, calendar)
            val end = TimeUtils.timeToToday(timeWindow.endTime, calendar)
            // If start and end both give zero seconds, the check stops at CLOSED, and later
            // windows are ignored.
            if (TimeUtils.getSeconds(start) == 0 && TimeUtils.getSeconds(end) == 0) {
                return OpeningStatus.CLOSED
            }
            val openBetweenResult = TimeUtils.checkTimeBetween(timeWindow.startTime, timeWindow.endTime, calendar)
            // Windows are checked in list order, and the first one the time falls before or inside
            // decides the result. For example, with 11:00-14:00 and 17:00-22:00, 15:00 gives
            // PREORDER and 23:00 gives CLOSED.
            if (openBetweenResult == TimeUtils.TimeStatus.BEFORE) {
                return OpeningStatus.PREORDER
            } else if (openBetweenResult == TimeUtils.TimeStatus.BETWEEN) {
                return OpeningStatus.OPEN
            }
        }
        return openingStatus
    }

    /**
     * Checks if the weekday restriction was met for this time
     * @returns Boolean
     */
    fun isAvailableByWeekDay(calendar: Calendar, deliveryType: DeliveryType): Boolean {
        // A weekday of -1 matches every day. Otherwise it must equal Calendar.DAY_OF_WEEK, where 1
        // is Sunday and 7 is Saturday.
        return weekday == -1 || weekday == calendar.get(Calendar.DAY_OF_WEEK)
    }

    /**
     * Gets all the times for the current day and deliveryType
     * This will handle any exceptions present in exceptionDeliveryTimes and exceptionPickupTimes
     * @returns All TimeWindows for this
     */
    fun getTimes(calendar: Calendar, deliveryType: DeliveryType = DeliveryType.DELIVERY): List<TimeWindow> {
        val exceptionTimes = getExceptionTimes(calendar, deliveryType)
        // An exception entry for the date wins even if its list is empty.
        return exceptionTimes ?: getRegularTimes(calendar, deliveryType)
    }

    /**
     * Searches for the exceptional times by the current day and deliveryType
     * @returns Exceptional times for this day of this deliveryType
     */
    fun getExceptionTimes(
        calendar: Calendar,
        deliveryType: DeliveryType
    ): List<TimeWindow>? {
        val exceptions =
            when (deliveryType) {
                // Any other delivery type returns null here, and its regular times are also empty.
                DeliveryType.DELIVERY -> this.exceptionDeliveryTimes
                DeliveryType.PICKUP -> exceptionPickupTimes
                else -> return null
            }
        if (exceptions != null && exceptions.isNotEmpty()) {
            // A key matches only if it equals exactly the millisecond value getDateWithoutTime
            // gives for this calendar's day.
            val today = TimeUtils.getDateWithoutTime(calendar)
            for ((key, value) in exceptions) {
                if (key == today.timeInMillis) {
                    return value
                }
            }
        }
        return null
    }

    /**
     * @returns List<TimeWindow> for the given day and deliveryType
     */
    fun getRegularTimes(
        calendar: Calendar,
        deliveryType: DeliveryType
    ): List<TimeWindow> {
        return when (deliveryType) {
            // A weekday with no map entry yields no windows.
            DeliveryType.DELIVERY -> deliveryTimes[calendar.get(Calendar.DAY_OF_WEEK)] ?: emptyList()
            DeliveryType.PICKUP -> pickupTimes[calendar.get(Calendar.DAY_OF_WEEK)] ?: emptyList()
            else -> emptyList()
        }
    }
}
