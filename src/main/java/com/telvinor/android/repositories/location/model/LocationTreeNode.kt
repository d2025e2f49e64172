/*
 * Maps an "im" XML element to a tree node; name, id and end-node texts are optional and default to
 * empty.
 */
package com.telvinor.android.repositories.location.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "im", strict = false)
class LocationTreeNode {
    @field:Element(name = "nm", required = false)
    var nodeName: String = ""

    @field:Element(name = "id", required = false)
    var nodeId = ""

    @field:Element(name = "en", required = false)
    var endNode = ""

    /**
     * Only exactly "1" marks a leaf; empty or missing counts as having children.
     */
    fun hasChildren(): Boolean {
        return endNode != "1"
    }
}
