/*
 * Simple XML model for an apis reply, a RequestResult holding a list of named URLs.
 */
package com.telvinor.android.repositories.featureurls

import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * The reply of get_apis.php: the service URLs a debug build may switch to.
 */
@Root(name = "apis", strict = false)
class FeatureUrlsResult : RequestResult() {
    /**
     * inline: the api entries sit directly under apis with no wrapper; none leaves the list empty.
     */
    @field:ElementList(entry = "api", inline = true, required = false)
    var list: List<FeatureUrl> = ArrayList()

    /**
     * nm and url are both required, so an api entry missing either fails to parse.
     */
    @Root(name = "api", strict = false)
    class FeatureUrl(
        @param:Element(name = "nm") @field:Element(name = "nm") val name: String,
        @param:Element(name = "url") @field:Element(name = "url") val url: String
    )
}
