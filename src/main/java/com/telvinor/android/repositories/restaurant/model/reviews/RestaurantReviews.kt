package com.telvinor.android.repositories.restaurant.model.reviews

import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * One page of reviews from the CDN; an empty page marks the end.
 */
@Root(name = "rr", strict = false)
class RestaurantReviews : RequestResult() {
    @field:ElementList(entry = "rv", inline = true, required = false)
    var reviewItems: ArrayList<RestaurantReviewItem> = ArrayList()
}
