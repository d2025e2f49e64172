/*
 * The bank list of the reply, parsed from XML by Simple XML.
 */
package com.telvinor.android.repositories.idealbanks

import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import com.telvinor.android.repositories.order.model.Bank
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * The iDEAL banks a restaurant takes (getidealmobielbanks).
 */
@Root(name = "bk", strict = false)
class IdealBanksResult : RequestResult() {
    /**
     * This is an inline list, so each "ba" sits directly under "bk". When there are none, the list
     * stays empty.
     */
    @field:ElementList(entry = "ba", inline = true, required = false)
    var banks: List<Bank> = ArrayList()
}
