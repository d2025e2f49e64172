/*
 * Maps a "dd" XML response: the "im" elements inside "ls" become nodes, and the "tp" text becomes
 * listType.
 */
package com.telvinor.android.repositories.location.model

import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Path
import org.simpleframework.xml.Root

@Root(name = "dd", strict = false)
class LocationTreeResult : RequestResult(){
    /**
     * Stays null, not empty, when the response has no "ls" list.
     */
    @field:ElementList(entry = "im", inline = true, required = false)
    @field:Path("ls")
    var locationTreeNodeList: List<LocationTreeNode>? = null

    @field:Element(name = "tp", required = false)
    var listType: String = ""
}
