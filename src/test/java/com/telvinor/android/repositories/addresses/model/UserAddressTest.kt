/*
 * Checks getFormattedUserAddress for two country codes: with "1" the house number follows the
 * street and the city is appended, with "239" the number comes first and the district is appended,
 * and empty parts are dropped with their separators.
 */
package com.telvinor.android.repositories.addresses.model

import com.telvinor.android.repositories.config.country.Country
import org.junit.Assert.assertEquals
import org.junit.Test

class UserAddressTest {
    private fun address(street: String, houseNumber: String) = UserAddress().apply {
        // City and district are both set, so the output shows which one each country uses.
        this.street = street; this.houseNumber = houseNumber; city = "Hanoi"; vietnamDistrict = "Ba Dinh"
    }

    private fun country(code: String) = Country().apply { countryInternalCode = code }

    @Test
    fun formatsTheHouseNumberByCountryAndSkipsEmptyParts() {
        assertEquals("Damrak 12, Hanoi", address("Damrak", "12").getFormattedUserAddress(country("1"), true))
        assertEquals("Damrak", address("Damrak", "").getFormattedUserAddress(country("1"), false))
        assertEquals("12 Pho Hue, Ba Dinh", address("Pho Hue", "12").getFormattedUserAddress(country("239"), true))
        assertEquals("Ba Dinh", address("", "").getFormattedUserAddress(country("239"), true))
    }
}
