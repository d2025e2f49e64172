/*
 * Request parameters for a location tree lookup; getParameters explicitly uses the
 * IRequestParameters default.
 */
package com.telvinor.android.repositories.location.model

import com.telvinor.android.repositories.service.IRequestParameters

data class LocationTreeParameters(val countryCode:String, val nodeId:String?, val language:String):IRequestParameters {
    override fun getParameters(): String = super<IRequestParameters>.getParameters()
}
