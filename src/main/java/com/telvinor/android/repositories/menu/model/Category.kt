/*
 * Models a menu category whose schedule lives in an Availability object, and answers opening
 * status and order times for a given Calendar from that object. The orderTimes and exceptionTimes
 * properties have no storage of their own and read and write straight through to the Availability
 * maps. openingStatus is lateinit, so reading it before it is assigned throws; within this class
 * only getOpeningStatusByServerTime assigns it.
 */
package com.telvinor.android.repositories.menu.model

import com.telvinor.android.repositories.enums.OpeningStatus
import com.telvinor.android.repositories.time.Availability
import com.telvinor.android.repositories.time.TimeWindow

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.LinkedHashMap
import java.util.Locale

class Category {
    lateinit var id: String
    lateinit var productIds: List<String>
    lateinit var name: String
    var description: String? = null
    var imagePath: String? = null
    lateinit var openingStatus: OpeningStatus

    var availability = Availability()

    /**
     * Keys are Int; assigning a new Availability also changes what this property returns, since it
     * only forwards to availability.deliveryTimes.
     */
    var orderTimes: LinkedHashMap<Int, MutableList<TimeWindow>>
        get() = this.availability.deliveryTimes
        set(value) {
            this.availability.deliveryTimes = value
        }

    var exceptionTimes: LinkedHashMap<Long, MutableList<TimeWindow>>?
        get() = this.availability.exceptionDeliveryTimes
        set(exceptionDeliveryTimes) {
            this.availability.exceptionDeliveryTimes = exceptionDeliveryTimes
        }

    fun getOpeningStatus(calendar: Calendar): OpeningStatus {
        return this.availability.getOpeningStatus(calendar)
    }

    // Same as getOpeningStatus(calendar), but also stores the result in openingStatus
    fun getOpeningStatusByServerTime(calendar: Calendar): OpeningStatus {
        this.openingStatus = this.availability.getOpeningStatus(calendar)

        return openingStatus
    }

    /**
     * Joins every window of the calendar's day as start-end in 24-hour form; e.g. windows
     * 11:00–14:00 and 17:30–22:00 give "11:00-14:00, 17:30-22:00", while a null or empty list from
     * getTimes gives "".
     */
    fun getOrderTimesStringForWeekDay(calendar: Calendar): String {
        val dayOrderTimes = availability.getTimes(calendar)
        val result = StringBuilder()
        val sdf = SimpleDateFormat(DEAFULT_ORDER_FORMAT, Locale.ENGLISH)

        dayOrderTimes?.let { orderTimes ->
            orderTimes.forEach { timeWindow ->
                if (result.isNotEmpty()) {
                    result.append(", ")
                }

                result.append(sdf.format(timeWindow.startTime.time))
                result.append("-")
                result.append(sdf.format(timeWindow.endTime.time))
            }
        }

        return result.toString()
    }

    companion object {
        private const val DEAFULT_ORDER_FORMAT = "HH:mm"
    }

}
