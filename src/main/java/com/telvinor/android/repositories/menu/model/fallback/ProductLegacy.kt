/*
 * Maps a compact XML product element onto nullable fields using Simple XML, and flattens it into
 * ID lists and a delivery type. Sizes are nested elements of this same class, so a product and its
 * sizes share one shape. The helper methods read only fields filled in by the parser and return
 * fresh lists on each call.
 */
package com.telvinor.android.repositories.menu.model.fallback

import com.telvinor.android.repositories.enums.DeliveryType
import java.math.BigDecimal
import java.util.ArrayList
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * strict = false makes the parser skip unknown elements instead of failing.
 */
@Root(strict = false, name = "pr")
class ProductLegacy() {

    @field:ElementList(name = "ss", required = false,entry = "sz")
    var additionGroups:ArrayList<AdditionGroupLegacy>?=null

    @field:Element(required = false,name = "pu")
    var imagePath:String?=null

    @field:Element(required = false,name = "ds")
    var description:String?=null

    /**
     * Each "pr" entry inside "sz" is parsed again as a ProductLegacy, one level per size.
     */
    @field:ElementList(name = "sz", required = false,entry = "pr")
    var sizes:ArrayList<ProductLegacy>?=null

    @field:Element(required = false,name = "id")
    var id:String?=null

    @field:Element(required = false,name = "nm")
    var name:String?=null

    @field:Element(required = false,name = "pc")
    var deliveryPrice:BigDecimal?=null

    @field:Element(required = false,name = "tc")
    var pickupPrice:BigDecimal?=null

    @field:Element(required = false,name = "fai")
    var foodInformation: FoodInformationLegacy? = null

    @field:Element(required = false,name = "ah")
    var orderMethod:Int?=null

    @field:Element(required = false,name = "xfm")
    var xfm:Int=0


    /**
     * The product's own id comes first, then each size id in list order, skipping nulls; id "10"
     * with sizes "11", null and "12" gives ["10", "11", "12"].
     */
    fun getProductSizeIds():ArrayList<String>{
        val sizeIds: ArrayList<String?>? = arrayListOf()
        id?.let { sizeIds?.add(it) }
        sizes?.let {  sizes ->
            run {
                for (size in sizes)
                    size.id?.let { sizeIds?.add(it) }
            }
        }
        return sizeIds as ArrayList<String>
    }

    /**
     * Returns an empty list when there are no addition groups, otherwise one entry per group in
     * order.
     */
    fun getAdditionGroupIds():ArrayList<String>{
        val additionIds: ArrayList<String?>? = arrayListOf()
        if(this.additionGroups != null) {
            additionGroups?.let { addition ->
                run {
                    for (add in addition)
                        additionIds?.add(add.getId())
                }
            }
        }
        return additionIds as ArrayList<String>
    }

    /**
     * Unknown codes and a missing order method both give null.
     */
    fun getDeliveryType(): DeliveryType? {
        return when (this.orderMethod) {
            1 ->  DeliveryType.DELIVERY
            2 ->  DeliveryType.DELIVERY_AND_PICKUP
            3 ->  DeliveryType.PICKUP
            else -> null
        }
    }
}
