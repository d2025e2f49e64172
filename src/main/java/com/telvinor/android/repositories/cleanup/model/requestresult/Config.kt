package com.telvinor.android.repositories.cleanup.model.requestresult

import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.repositories.config.country.Cuisine
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * The country configuration from the CDN: the countries the app serves and the cuisines.
 */
@Root(name = "cf", strict = false)
class Config : RequestResult() {
    @field:ElementList(name = "cs", entry = "cd", required = false)
    var countries: ArrayList<Country>? = null

    @field:ElementList(name = "ct", entry = "cu", required = false)
    var categories: ArrayList<Cuisine> = ArrayList()

    fun hasCountries(): Boolean = !countries.isNullOrEmpty()

    /**
     * Each country uses the site code of this kind of device.
     */
    fun updateSiteCodes(isTablet: Boolean) {
        countries?.forEach { it.sitecode = if (isTablet) it.allSiteCodes.tablet else it.allSiteCodes.phone }
    }

    /**
     * The country of this build's iso code comes first; the others keep their order.
     */
    fun sortCountries(countryCode: String) {
        countries?.sortBy { if (it.isoCode.equals(countryCode, ignoreCase = true)) 0 else 1 }
    }

    fun getCountryByIsoCode(isoCode: String): Country? = countries?.firstOrNull { it.isoCode == isoCode }
}
