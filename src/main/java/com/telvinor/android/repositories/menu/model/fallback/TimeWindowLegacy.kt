/*
 * Maps an XML day element holding a weekday number and its inline list of start and end times.
 */
package com.telvinor.android.repositories.menu.model.fallback

import java.util.ArrayList
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(strict = false, name = "dr")
class TimeWindowLegacy {

    /**
     * inline = true means the "ru" entries sit directly under "dr", with no wrapper element.
     */
    @get:ElementList(entry = "ru", inline = true,required = false)
    @set:ElementList(entry = "ru", inline = true,required = false)
    var windows :ArrayList<TimeHolder>?=null

    // the XML weekday returns 0 from the API on Sundays we want 7
    @get:Element(name = "od",required = false)
    @set:Element(name = "od",required = false)
    var weekDay: Int? = null
        get() {
            // Values other than 0 pass through unchanged, and null stays null.
            return if (field == 0) 7 else field
        }


    /**
     * Times stay as raw strings, with no parsing at this point.
     */
    class TimeHolder{
        @get:Element(name = "st",required = false)
        @set:Element(name = "st",required = false)
        var startTime: String? = null
        @get:Element(name = "en",required = false)
        @set:Element(name = "en",required = false)
        var endTime: String? = null
    }
}
