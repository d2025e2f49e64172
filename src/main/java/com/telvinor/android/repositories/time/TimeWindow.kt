/*
 * Holds a start and an end time as two mutable calendars.
 */
package com.telvinor.android.repositories.time

import java.util.Calendar

class TimeWindow {

    /**
     * Reading either field before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var startTime: Calendar
    lateinit var endTime: Calendar
}
