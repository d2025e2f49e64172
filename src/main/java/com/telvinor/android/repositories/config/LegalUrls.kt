/*
 * Holds the three legal page URLs of a geturls reply and picks one of them by LegalInfoType.
 */
package com.telvinor.android.repositories.config

import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import com.telvinor.android.repositories.enums.LegalInfoType
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * The reply of "geturls": the country's legal pages.
 */
@Root(name = "lu", strict = false)
class LegalUrls : RequestResult() {
    @field:Element(name = "colofon", required = false)
    var colofon: String? = null

    @field:Element(name = "disclaimer", required = false)
    var disclaimer: String? = null

    @field:Element(name = "privacy", required = false)
    var privacy: String? = null

    /**
     * Returns null when the reply left that element out. The when covers every LegalInfoType, so a
     * new type fails compilation until it is handled here.
     */
    fun getUrl(type: LegalInfoType): String? = when (type) {
        LegalInfoType.COLOFON -> colofon
        LegalInfoType.DISCLAIMER -> disclaimer
        LegalInfoType.PRIVACY -> privacy
    }
}
