/*
 * A serializable user address that adds a first name, last name and address id to Address, and
 * builds a one-line display text whose part order depends on the country.
 */
package com.telvinor.android.repositories.addresses.model

import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.repositories.config.country.hasHouseNumberInFront

import java.io.Serializable

class UserAddress : Address(), Serializable {
    /**
     * Firstname of this user address.
     */
    var firstName: String = ""

    /**
     * Lastname of this user address.
     */
    var lastName: String = ""

    /**
     * Id of this user address.
     */
    var addressId = ""

     /**
      * When the house number comes first, the order is house number, street, then vietnamDistrict;
      * otherwise it is street, house number, then city. The last part appears only with
      * includeCity. Empty parts are skipped, and a separator is added only after earlier text. For
      * example, street "Main St", houseNumber "12" and city "Hanoi" give "Main St 12, Hanoi".
      */
     fun getFormattedUserAddress(country: Country, includeCity: Boolean): String {
        val sb = StringBuilder()
        val isAddressFormatHouseNumberBefore = country.hasHouseNumberInFront()
        if (isAddressFormatHouseNumberBefore) {
            if (houseNumber.isNotEmpty()) {
                sb.append(houseNumber)
            }
            if (street.isNotEmpty()) {
                if (sb.isNotEmpty()) {
                    sb.append(" ")
                }
                sb.append(street)
            }
            if (includeCity && vietnamDistrict.isNotEmpty()) {
                if (sb.isNotEmpty()) {
                    sb.append(", ")
                }
                sb.append(vietnamDistrict)
            }
        } else if (!isAddressFormatHouseNumberBefore) {
            if (street.isNotEmpty()) {
                sb.append(street)
            }
            if (houseNumber.isNotEmpty()) {
                if (sb.isNotEmpty()) sb.append(" ")
                sb.append(houseNumber)
            }
            if (includeCity && city.isNotEmpty()) {
                if (sb.isNotEmpty()) sb.append(", ")
                sb.append(city)
            }
        }
        // If every part used is empty, the result is an empty string.
        return sb.toString()
    }
}
