/*
 * Turns one legacy record into a list of UserAddress objects, one per entry in its addresses, in
 * the same order. The record's first and last name are copied onto every result, while the street,
 * city, contact and Vietnam fields come from the entry and the remaining details from the entry's
 * extraInfo. An empty addresses list yields an empty list.
 */
package com.telvinor.android.repositories.addresses.fallback

import com.telvinor.android.repositories.addresses.model.UserAddress

object UserAddressConverter {
    @JvmStatic
    fun convert(legacy: UserAddressLegacy): MutableList<UserAddress> {
        val list: MutableList<UserAddress> = mutableListOf()
        for (addresses in legacy.addresses) {
            val userAddress = UserAddress()
            userAddress.firstName = legacy.firstName
            userAddress.lastName = legacy.lastName
            userAddress.addressId = addresses.id
            // The entry's postcode is stored in id, while the entry's id is stored in addressId
            // above.
            userAddress.id = addresses.postcode
            userAddress.street = addresses.street
            userAddress.houseNumber = addresses.houseNumber
            userAddress.city = addresses.city
            userAddress.phoneNumber = addresses.phoneNumber
            userAddress.vietnamCity = addresses.vietnamCity
            userAddress.vietnamDistrictSimplified = addresses.vietnamDistrictSimplified
            userAddress.vietnamDistrict = addresses.vietnamDistrict
            userAddress.vietnamId = addresses.vietnamId

            val extraInfo = addresses.extraInfo

            userAddress.company = extraInfo.company
            userAddress.flatNumber = extraInfo.flatNumber
            userAddress.accessCode = extraInfo.accessCode
            userAddress.entrance = extraInfo.entrance

            // A non-empty stock is used as the floor, a non-empty floor takes precedence over it
            val stock = extraInfo.stock.takeIf { it.isNotEmpty() }
            // For example, stock "2" with floor "" gives floor "2", and stock "2" with floor "5"
            // gives "5". When both are empty, floor keeps its empty default.
            if (stock != null) {
                userAddress.floor = stock
            }

            val floor = extraInfo.floor.takeIf { it.isNotEmpty() }

            if (floor != null) {
                userAddress.floor = floor
            }
            userAddress.door = extraInfo.door
            userAddress.residenceType = extraInfo.residencetype
            userAddress.apartmentName = extraInfo.apartmentName
            userAddress.buildingName = extraInfo.buildingName
            userAddress.hotelName = extraInfo.hotelName
            userAddress.roomNumber = extraInfo.roomNumber
            userAddress.compoundName = extraInfo.compoundName
            userAddress.compoundAddress = extraInfo.compoundAddress
            userAddress.ward = extraInfo.ward

            // A new UserAddress is built for each entry, so no two results share an object.
            list.add(userAddress)
        }

        return list
    }
}
