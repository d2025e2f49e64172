package com.telvinor.android.repositories.menu.model.products

import com.telvinor.android.repositories.enums.DeliveryType

/**
 * A product the restaurant adds to every order of the delivery types it applies to.
 */
class AutoAddProduct : ProductAbstract() {
    var deliveryType: DeliveryType = DeliveryType.DELIVERY_AND_PICKUP
}
