package com.telvinor.android.repositories.cleanup.model.requestresult

import com.telvinor.android.repositories.cleanup.model.requestresult.error.EmergencyMessageLegacy
import com.telvinor.android.repositories.cleanup.model.requestresult.error.RequestErrorLegacy
import org.simpleframework.xml.Element

/**
 * Base of every XML result: a reply may carry an error or an emergency message instead of data.
 */
open class RequestResult {
    var requestError: RequestErrorLegacy? = null

    @field:Element(name = "em", required = false)
    var emergencyMessage: EmergencyMessageLegacy? = null
}
