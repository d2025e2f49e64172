/*
 * Simple XML model of the webservice "gl" reply, giving an address for a position through the same
 * ReverseGeocodeResult fields as a Google result.
 */
package com.telvinor.android.repositories.googleplaces.model

import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * The webservice's address for a position (getdatafromgeolocation).
 */
@Root(name = "gl", strict = false)
class WSReverseGeocodeResult : RequestResult(), ReverseGeocodeResult {
    /**
     * Every field is optional: a missing st, pc, ci or cy leaves null.
     */
    @field:Element(name = "st", required = false)
    override var street: String? = null

    @field:Element(name = "pc", required = false)
    override var postcode: String? = null

    @field:Element(name = "ci", required = false)
    override var city: String? = null

    @field:Element(name = "cy", required = false)
    override var country: String? = null
}
