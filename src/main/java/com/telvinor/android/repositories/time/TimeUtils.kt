package com.telvinor.android.repositories.time

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class TimeUtils {

    companion object {

        /**
         * Only the hour and minute of these two are read, giving the midnight interval 00:00 to
         * 07:00, so their date fields never affect a result.
         */
        private val intervalStartTime: Calendar = Calendar.getInstance().apply { set(1970, 1, 1, 0, 0, 0) }
        private val intervalEndTime: Calendar = Calendar.getInstance().apply{ set(1970,1,1,7,0,0) }

        /**
         * Copies the time of day of [time] onto the date of [currentTime].
         * Example: time 11:00, currentTime 9/05/2017 -> 11:00 9/05/2017
         */
        fun timeToToday(time: Calendar, currentTime: Calendar): Calendar {
            // Works on a clone so the caller's currentTime is left unchanged.
            var currentDate = currentTime.clone() as Calendar
            currentDate.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY))
            currentDate.set(Calendar.MINUTE, time.get(Calendar.MINUTE))
            currentDate.set(Calendar.SECOND, time.get(Calendar.SECOND))
            currentDate.set(Calendar.MILLISECOND, time.get(Calendar.MILLISECOND))

            return currentDate
        }

        /**
         * Year, month and day are read in the zone of date but set in the default zone.
         * Milliseconds are cleared separately because set() leaves them as they were.
         */
        fun getDateWithoutTime(date: Calendar): Calendar {
            return Calendar.getInstance().apply {
                set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE), 0, 0, 0)
                set(Calendar.MILLISECOND, 0)
            }
        }

        fun getDateWithoutTime(timestamp: Long): Calendar {
            return getDateWithoutTime(getDate(timestamp))
        }

        fun getDate(timestamp: Long): Calendar {
            var calendar = Calendar.getInstance()
            calendar.timeInMillis = timestamp
            return calendar
        }

        /**
         * Gets seconds from a [time]. [time] doesn't need to have the date.
         */
        fun getSeconds(time: Calendar): Int {
            val hour = time.get(Calendar.HOUR_OF_DAY)
            val minutes = time.get(Calendar.MINUTE)
            return getSeconds(hour, minutes)
        }

        /**
         * Takes 4:50 PM and turns into a calendar of 4:50PM 1/2/1970
         * so when checking if between times it won't mess up with seconds
         */
        fun getTimeOnly(hourOfDay: Int, minute: Int): Calendar {
            return Calendar.getInstance().apply {
                set(1970, 1, 1, hourOfDay, minute, 0)
                set(Calendar.MILLISECOND, 0)
            }
        }

        /**
         * Takes 4:50 PM and turns into a calendar of 4:50PM 1/1/1970
         * so when checking if between times it won't mess up with seconds
         *
         * @param time of the day in format HH:mm
         *
         * @return [Calendar] with the day equals to 01/01/1970
         */
        fun getTimeOnly(time: String): Calendar {

            // A new formatter per call, because SimpleDateFormat instances are not thread-safe.
            // Input that does not parse throws ParseException.
            val sdf = SimpleDateFormat("HH:mm", Locale("en", "US"))
            val offsetDate = sdf.parse(time)
            return Calendar.getInstance().apply {
                this.time = offsetDate
                set(Calendar.MILLISECOND, 0)
            }


        }


        /**
         * Hours inside the midnight interval (00:00 - 07:00) are counted as part of the previous day.
         */
        fun normalizeTime(timestamp: Long, timeZone: TimeZone? = null): Calendar {
            // The hour is read in timeZone when given, otherwise in the device default zone, so
            // the same timestamp can land on different days.
            val sampleDate = if (timeZone != null) Calendar.getInstance(timeZone) else Calendar.getInstance()
            sampleDate.timeInMillis = timestamp
            val currentHour = sampleDate.get(Calendar.HOUR_OF_DAY)

            // Example: 03:00 on the 10th becomes 03:00 on the 9th. An hour of 07 or later is kept.
            if ((currentHour >= intervalStartTime.get(Calendar.HOUR_OF_DAY)) and (currentHour < intervalEndTime.get(Calendar.HOUR_OF_DAY))) {
                sampleDate.add(Calendar.DATE, -1)
            }

            return sampleDate
        }

        /**
         * Checks where [compareTime] lies relative to the interval [start] - [end],
         * with both times moved onto the date of [serverTime].
         *
         * @param start Start time of the day
         * @param end End time of the day
         * @param compareTime Time to compare with the interval
         * @param serverTime Date used to transform the time objects to compare into a reference date
         */
        fun checkTimeBetween(start: Calendar, end: Calendar, compareTime: Calendar, serverTime: Calendar): TimeStatus {

            // Both ends start on the date of serverTime and are then shifted by whole days below.
            val todayStart = timeToToday(start, serverTime)
            val todayEnd = timeToToday(end, serverTime)
            val startSeconds = getSeconds(start)
            val endSeconds = getSeconds(end)
            val minimumSecondsBeforeMidnight = getSeconds(intervalStartTime)
            val minimumMidnightSeconds = getSeconds(intervalEndTime)
            val verifyingMidnight = isMidnight(compareTime, serverTime)

            // Fix the day if the time lies in the midnight interval or a midnight hour is being verified
            if (((!verifyingMidnight) and (startSeconds >= minimumSecondsBeforeMidnight) and (startSeconds < minimumMidnightSeconds))) {
                // Is not verifying a midnight hour and the start date is midnight + store starts at midnight -> add a day
                todayStart.add(Calendar.DATE, 1)
            } else if (((verifyingMidnight) and (startSeconds > minimumSecondsBeforeMidnight) and (startSeconds < minimumMidnightSeconds))) {
                // Is verifying midnight hour and the start date is midnight + store starts at midnight -> keep the day
            } else if (verifyingMidnight) {
                // Is midnight hour and store represent hours as the day later if it less than 7:00 -> subtract a day
                todayStart.add(Calendar.DATE, -1)
            }
            if (((!verifyingMidnight) and (endSeconds >= minimumSecondsBeforeMidnight) and (endSeconds < minimumMidnightSeconds))) {
                // Is not verifying a midnight hour and the end date is midnight + stores ends at midnight -> add a day
                todayEnd.add(Calendar.DATE, 1)
            } else if (((verifyingMidnight) and (endSeconds > minimumSecondsBeforeMidnight) and (endSeconds < minimumMidnightSeconds))) {
                // Is verifying midnight hour and the end date is midnight + store ends at midnight -> keep the day
            } else if (verifyingMidnight) {
                // Is midnight hour and store represent hours as the day later if it less than 7:00 -> subtract a day
                todayEnd.add(Calendar.DATE, -1)
            }

            // Bounds are inclusive: a compareTime equal to either end, to the millisecond, gives
            // BETWEEN.
            if (compareTime.before(todayStart)) {
                return TimeStatus.BEFORE
            } else {
                if (((compareTime.time.compareTo(todayStart.time) > 0) and (compareTime.time.compareTo(todayEnd.time) < 0))
                        or (compareTime.time == todayStart.time) or (compareTime.time == todayEnd.time)) {
                    return TimeStatus.BETWEEN
                } else if (compareTime.after(todayEnd)) {
                    return TimeStatus.AFTER
                }
            }

            return TimeStatus.AFTER
        }

        /**
         * Checks serverTime itself against the interval.
         */
        fun checkTimeBetween(start: Calendar, end: Calendar, serverTime: Calendar): TimeStatus {
            return checkTimeBetween(start, end, serverTime, serverTime)
        }

        /**
         * True when serverTime is at or after 00:00 and compareTime is before 07:00. Example:
         * server 23:30, compare 01:00 gives true.
         */
        fun isMidnight(compareTime: Calendar, serverTime: Calendar): Boolean {

            val minimumSecondsBeforeMidnight = getSeconds(intervalStartTime)
            val minimumMidnightSeconds = getSeconds(intervalEndTime)

            val currentSeconds = getSeconds(serverTime)
            val compareSeconds = getSeconds(compareTime)

            return (currentSeconds >= minimumSecondsBeforeMidnight) and (compareSeconds < minimumMidnightSeconds)
        }

        fun getTimeZone(isoCode: String): TimeZone {
            // Codes are matched exactly, so lowercase "de" falls back to the device default zone.
            return when (isoCode) {
                "DE" -> TimeZone.getTimeZone("Europe/Berlin")
                "AT" -> TimeZone.getTimeZone("Europe/Vienna")
                "NL" -> TimeZone.getTimeZone("Europe/Amsterdam")
                "BE" -> TimeZone.getTimeZone("Europe/Brussels")
                "HU" -> TimeZone.getTimeZone("Europe/Budapest")
                "BG" -> TimeZone.getTimeZone("Europe/Sofia")
                "CH" -> TimeZone.getTimeZone("Europe/Zurich")
                "PL" -> TimeZone.getTimeZone("Europe/Warsaw")
                "VN" -> TimeZone.getTimeZone("Asia/Ho_Chi_Minh")
                else -> {
                    println("Country code not supported")
                    TimeZone.getDefault()
                }
            }
        }

        fun getSeconds(hours: Int, minutes: Int): Int{
            return ((hours*60 + minutes)*60)
        }
    }


    enum class TimeStatus {
        BEFORE, // 10:00 <->
        BETWEEN, // <-> 15:00 <-> 18:00 <->
        AFTER // <-> 22:00
    }
}
