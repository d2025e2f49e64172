/*
 * Translates weekday numbers from two numbering schemes into java.util.Calendar day constants,
 * using two lookup tables that the companion's init block fills once before either lookup runs.
 */
package com.telvinor.android.repositories.utils

import java.util.Calendar

class HeadacheUtil{
    companion object {
        /**
         * Keys 0 to 6, starting at Sunday, as read by getCalendarByWS.
         */
        val wsDayOfWeek = HashMap<Int, Int>()
        val apiDayOfWeek = HashMap<Int, Int>()

        init {
            wsDayOfWeek[0] = Calendar.SUNDAY
            wsDayOfWeek[1] = Calendar.MONDAY
            wsDayOfWeek[2] = Calendar.TUESDAY
            wsDayOfWeek[3] = Calendar.WEDNESDAY
            wsDayOfWeek[4] = Calendar.THURSDAY
            wsDayOfWeek[5] = Calendar.FRIDAY
            wsDayOfWeek[6] = Calendar.SATURDAY

            // API days run from 1 (Monday) to 7 (Sunday)
            apiDayOfWeek[1] = Calendar.MONDAY
            apiDayOfWeek[2] = Calendar.TUESDAY
            apiDayOfWeek[3] = Calendar.WEDNESDAY
            apiDayOfWeek[4] = Calendar.THURSDAY
            apiDayOfWeek[5] = Calendar.FRIDAY
            apiDayOfWeek[6] = Calendar.SATURDAY
            apiDayOfWeek[7] = Calendar.SUNDAY
        }

        @JvmStatic
        fun getCalendarByWS(day: Int): Int =
            if (day in 0..6) wsDayOfWeek[day]!! else -1

        /**
         * Like getCalendarByWS, this returns -1 for any key outside the table's range (e.g. 0 or 8
         * here), so callers must check for -1 before using the result as a Calendar day.
         */
        @JvmStatic
        fun getCalendarByApi(day: Int): Int =
            if (day in 1..7) apiDayOfWeek[day]!! else -1
    }
}
