package com.telvinor.android.repositories.location.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "im", strict = false)
class LocationTreeNode {
    @Element(name = "nm", required = false)
    var nodeName: String = ""

    @Element(name = "id", required = false)
    var nodeId = ""

    @Element(name = "en", required = false)
    var endNode = ""

    /**
     * Only "1" marks a leaf. A missing element leaves "", which counts as having children.
     */
    fun hasChildren(): Boolean {
        return endNode != "1"
    }
}
