package com.telvinor.android.repositories.personalinformation.model

import com.telvinor.android.R
import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * The reply of "personalinformation": the newsletter subscription of an e-mail address.
 */
@Root(name = "pi", strict = false)
class PersonalInformation : RequestResult() {
    @field:Element(name = "su", required = false)
    var isSubscribed: Boolean = false

    @field:Element(name = "ci", required = false)
    var customerId: String? = null

    /**
     * The message telling the user the subscription's new state.
     */
    val newsletter: Int
        get() = if (isSubscribed) R.string.newsletter_subscribed else R.string.newsletter_unsubscribed
}
