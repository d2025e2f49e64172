package com.telvinor.android.repositories.restaurant.model

import com.telvinor.android.repositories.deliveryarea.DeliveryArea
import com.telvinor.android.repositories.enums.DeliveryType
import com.telvinor.android.repositories.enums.OpeningStatus
import com.telvinor.android.repositories.payment.PaymentMethodAbstract
import com.telvinor.android.repositories.time.TimeUtils
import com.telvinor.android.repositories.time.TimeWindow
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

open class Restaurant : RestaurantAbstract() {

    private val PREPARATION_TIME_DELIVERY     = 45
    private val PREPARATION_TIME_PICKUP       = 15
    private val ORDER_MARGIN_TIME_DELIVERY    = 15
    private val ORDER_MARGIN_TIME_PICKUP      = 5

    lateinit var headerImageUrl: String
    lateinit var slogan: String
    lateinit var restaurantInfo: String
    lateinit var deliveryAreas: List<DeliveryArea>
    lateinit var legalInfo: LegalInfo
    lateinit var paymentMethods: LinkedHashMap<Int, PaymentMethodAbstract>


    /**
     * Scans every area without stopping, so if several areas hold the id the last one wins;
     * returns null when none does.
     */
    fun getDeliveryArea(deliveryAreaId: String):DeliveryArea? {
        var foundDeliveryArea: DeliveryArea? = null
        deliveryAreas.forEach { deliveryArea ->
            deliveryArea.ids.find {
                id -> id == deliveryAreaId }?.also {
                    foundDeliveryArea = deliveryArea
            }
        }
        return foundDeliveryArea
    }


    /**
     * A list of all available order times for the rest of the day in format "HH:mm".
     */
    fun getPossibleOrderTimes(serverTime: Calendar, deliveryType: DeliveryType): List<String> {

        // Create a copy of the openingTimes so it is possible to remove the openingTimes that are in the past, but the model stays unchanged.
        val openingTimes = availability.getTimes(serverTime, deliveryType)
        val openingTimesCopy = ArrayList<TimeWindow>()

        openingTimes.forEach {
            // Add a day to the calendar if the time has passed midnight already
            val endTime = TimeUtils.timeToToday(it.endTime, serverTime).apply {
                if (TimeUtils.isMidnight(this, serverTime)) add(Calendar.DAY_OF_MONTH, 1)
            }

            // If the current time is before the endTime of the openingTime it can be used as a possible orderTime in the future
            if (serverTime < endTime) openingTimesCopy.add(it)
        }

        val preparationTime = getPreparationTime(deliveryType)

        // Works on a clone so the caller's serverTime is never moved by the adds below.
        val earliestEndTime = serverTime.clone() as Calendar
        if (TimeUtils.isMidnight(earliestEndTime, serverTime)) earliestEndTime.add(Calendar.DAY_OF_MONTH, 1)
        // Round the minutes up to the next 5 and add the preparation time when preordering
        earliestEndTime.set(Calendar.MINUTE, ((earliestEndTime.get(Calendar.MINUTE) + 4) / 5) * 5)
        // The status only comes from the cached value, so validateOpeningStatus must have run or
        // this is treated as OPEN.
        if (getOpeningStatus(deliveryType) == OpeningStatus.PREORDER) earliestEndTime.add(Calendar.MINUTE, preparationTime)

        // Create a simple time formatter to create a 24 hour time
        val df = SimpleDateFormat("HH:mm", Locale("en", "US"))

        val orderTimes = mutableListOf<String>()

        openingTimesCopy.forEach {

            // Add a day to the calendar if the time has passed midnight already
            val openingTimeStartTime = TimeUtils.timeToToday(it.startTime, serverTime).apply {
                if (TimeUtils.isMidnight(this, serverTime)) add(Calendar.DAY_OF_MONTH, 1)
            }

            // Add a day to the calendar if the time has passed midnight already
            val openingTimeEndTime = TimeUtils.timeToToday(it.endTime, serverTime).apply {
                if (TimeUtils.isMidnight(this, serverTime)) add(Calendar.DAY_OF_MONTH, 1)
            }

            // This branch also moves earliestEndTime itself forward, so later windows and the slot
            // check below compare against the shifted value.
            val timeSlotStartTime =  if (openingTimeStartTime < earliestEndTime && openingTimeEndTime > earliestEndTime) {
                earliestEndTime.add(Calendar.MINUTE, preparationTime)
                earliestEndTime.clone() as Calendar
            } else if (openingTimeStartTime >= earliestEndTime && openingTimeEndTime > earliestEndTime) {
                // Start the time slots after the preparation time from the opening time
                openingTimeStartTime.apply { add(Calendar.MINUTE, preparationTime) }
            } else {
                // Windows that close at or before earliestEndTime produce no slots.
                null
            }

            // Add every time slot from the earliest available slot available until the closing time
            timeSlotStartTime?.let {
                // The closing time is exclusive, so a slot exactly at closing is not listed.
                while (it < openingTimeEndTime) {
                    // Check of the start time is before or on the earliestEndTime
                    if (it >= earliestEndTime) {
                        val dateAsString = df.format(it.time)
                        orderTimes.add(dateAsString)
                    }

                    // Example for delivery opening at 17:00 until 19:00: 17:45, 18:00, 18:15,
                    // 18:30, 18:45.
                    it.add(Calendar.MINUTE, getPreparationMarginTime(deliveryType))
                }
            }
        }

        return orderTimes
    }

    /**
     * Any type other than DELIVERY or PICKUP falls back to the delivery values.
     */
    private fun getPreparationTime(deliveryType: DeliveryType): Int {
        return when(deliveryType) {
            DeliveryType.DELIVERY -> {
                PREPARATION_TIME_DELIVERY
            }
            DeliveryType.PICKUP -> {
                PREPARATION_TIME_PICKUP
            }
            else -> {
                PREPARATION_TIME_DELIVERY
            }
        }
    }

    private fun getPreparationMarginTime(deliveryType: DeliveryType): Int {
        return when(deliveryType) {
            DeliveryType.DELIVERY -> {
                ORDER_MARGIN_TIME_DELIVERY
            }
            DeliveryType.PICKUP -> {
                ORDER_MARGIN_TIME_PICKUP
            }
            else -> {
                ORDER_MARGIN_TIME_DELIVERY
            }
        }
    }
}
