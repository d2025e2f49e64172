package com.telvinor.android.repositories.menu.model.fallback

import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Reply of "getrestaurantdata": the menu, the popular dishes (size ids) and the web-service weekday
 * (0 Sunday to 6 Saturday).
 */
@Root(name = "rd", strict = false)
class MenuResultLegacy : RequestResult() {
    @field:Element(name = "mc", required = false)
    var menu: MenuLegacy? = null

    @field:ElementList(name = "pd", entry = "id", required = false)
    var popularDishes: ArrayList<String> = ArrayList()

    @field:Element(name = "wd", required = false)
    var weekday: Int = 0
}
