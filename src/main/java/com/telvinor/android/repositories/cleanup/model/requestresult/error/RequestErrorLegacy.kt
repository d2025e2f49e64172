package com.telvinor.android.repositories.cleanup.model.requestresult.error

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Path
import org.simpleframework.xml.Root

/**
 * Root element is "nok"; the error fields below are read from its nested "error" element.
 */
@Root(name = "nok")
// Legacy way of parsing request errors; the newer approach is com.telvinor.android.repositories.service.RequestError
class RequestErrorLegacy {

    /**
     * strict = false lets unknown children of "errorextra" be ignored instead of failing the
     * parse.
     */
    @Root(name = "errorextra", strict = false)
    class ErrorExtra {
        @field:Element(name = "end", required = false)
        var endMessage: String? = null

        @field:Element(name = "start", required = false)
        var startMessage: String? = null
    }

    /**
     * Fallback text used by [message] when no "errortext" element is present
     **/
    @field:Path("error")
    @field:Element(name = "errorMessage", required = false)
    var errorMessage: String? = null

    /**
     * Stays -1 when the response has no "errorid".
     */
    @field:Path("error")
    @field:Element(name = "errorid", required = false)
    var errorCode = -1 // default in case of ErrorCode missing

    @field:Path("error")
    @field:Element(name = "errortext", required = false)
    var message: String? = null
        get() = if (field != null) { // Body error message
            field
        } else { // Custom error message
            errorMessage
        }

    @field:Path("error")
    @field:Element(name = "errorextra", required = false)
    var errorExtra: ErrorExtra? = null

    @field:Attribute(name = "version", required = false)
    var version: String? = null

    @field:Attribute(name = "generator", required = false)
    var generator: String? = null
}
