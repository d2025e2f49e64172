package com.telvinor.android.repositories.restaurant.model

import com.telvinor.android.repositories.deliveryarea.Area

/**
 * The restaurant's legal details: owner, VAT and register numbers and the legal address.
 */
class LegalInfo {
    var owner: String = ""
    var vat: String = ""
    var commercialRegister: String = ""
    var registrationNumber: String = ""
    var address: Area = Area()
}
