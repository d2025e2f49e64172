/*
 * Simple XML model of the "em" element a RequestResult may carry: a flag for an emergency exit, an
 * optional download link, and optional localized title, message and button texts.
 */
package com.telvinor.android.repositories.cleanup.model.requestresult.error

import com.telvinor.android.repositories.config.country.LocalizedTranslations
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * The "em" element a reply carries when the app must warn the user or stop.
 */
@Root(name = "em", strict = false)
class EmergencyMessageLegacy {
    @Root(name = "ext", strict = false)
    class Extras {
        @field:Element(name = "tt", required = false)
        var titleLocalizedTranslation: LocalizedTranslations? = null

        @field:Element(name = "ms", required = false)
        var messageLocalizedTranslation: LocalizedTranslations? = null

        @field:Element(name = "bt", required = false)
        var buttonLocalizedTranslation: LocalizedTranslations? = null
    }

    /**
     * When "ex" is absent the field stays false, so only an explicit value marks an exit.
     */
    @field:Element(name = "ex", required = false)
    var isEmergencyExit: Boolean = false

    @field:Element(name = "dl", required = false)
    var downloadLink: String? = null

    @field:Element(name = "ext", required = false)
    var extras: Extras? = null
}
