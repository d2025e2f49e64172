/*
 * A Gson-mapped group of additions whose id is computed from its layout type and addition ids.
 */
package com.telvinor.android.repositories.menu.model.products

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class AdditionGroup  {
    lateinit var name: String

    lateinit var type: LayoutType

    @SerializedName(value = "additionProductsIds")
    lateinit var additionIds: ArrayList<String>

    /**
     * The getter ignores the backing field, so id always equals uniqueId.
     */
    @Expose(deserialize = false)
    var id: String = ""
        get() = uniqueId

    /**
     * Needs type and additionIds to be set first; CHECKBOX with ["5", "12"] gives "2512".
     */
    val uniqueId: String
        get() = type.type.toString() + additionIds.joinToString(separator = "")

    enum class LayoutType(val type: Int) {
        // Both "1" and "3" in JSON map to SPINNER.
        @SerializedName(value = "1", alternate = ["3"])SPINNER(1),
        @SerializedName(value = "2")CHECKBOX(2)
    }
    var minChoices :Int= 1
    var maxChoices :Int= 1


}
