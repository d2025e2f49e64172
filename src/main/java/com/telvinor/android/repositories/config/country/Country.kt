/*
 * Holds one country's configuration, read by Simple XML from short element names into mutable
 * fields. Fields with required = false may be missing from the XML and then stay null, while other
 * @Element fields must be present. Integer flags are shown as Booleans, and sitecode is set in
 * code rather than read from the XML. The companion object keeps ISO codes, internal numeric codes
 * as strings, and a map between the two.
 */
package com.telvinor.android.repositories.config.country

import com.telvinor.android.repositories.enums.LanguageEnum
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * With strict = false, elements that no field maps are ignored and do not make parsing fail.
 */
@Root(name = "cd", strict = false)
class Country {
    @field:Element(name = "cy")
    var isoCode = ""

    @field:Element(name = "cn")
    var nameByIsoCode: LocalizedTranslations? = null

    @field:Element(name = "nm")
    var platformName: String? = null

    @field:Element(name = "fl")
    var bigFlagLogoUrl: String? = null

    @field:Element(name = "hl")
    var smallFlagLogoUrl: String? = null

    @field:Element(name = "e1")
    var lenientPostcodeExample: String? = null

    @field:Element(name = "e2")
    var strictPostcodeExample: String? = null

    @field:Element(name = "p1")
    var lenientPostcodeRegex: String? = null

    @field:Element(name = "p2")
    var strictPostcodeRegex: String? = null

    @field:Element(name = "p3", required = false)
    var parentPostcodeRegex: String? = null

    @field:Element(name = "ac", required = false)
    var autocompleteInfo: AutocompleteInfo? = null

    @field:Element(name = "lo")
    var logoUrl: String? = null

    @field:Element(name = "tw")
    var twitter: String? = null

    @field:Element(name = "se")
    var customerSupportEmail: String? = null

    @field:Element(name = "mva", required = false)
    var videoByIsoCode: LocalizedTranslations? = null

    /**
     * getStreetExample compares this value with the COUNTRYCODE_* constants, not with isoCode.
     */
    @field:Element(name = "ic")
    var countryInternalCode: String = ""

    @field:Element(name = "sc")
    var allSiteCodes: SitecodeHolder = SitecodeHolder()

    // Site code of the configuration being used.
    var sitecode = 0

    /**
     * Only a stored 1 reads as true, so a stored 2 reads as false. Setting the property writes 1
     * or 0 back to the backing field.
     */
    var pickupEnabled: Boolean
        get() = _pickupEnabled == 1
        set(value) {
            _pickupEnabled = if (value) 1 else 0
        }

    // Stored as 1 or 0 in the XML
    @field:Element(name = "pie")
     private var _pickupEnabled: Int = 0

    /**
     * Follows the same 1/0 mapping as pickupEnabled, using the "lye" element.
     */
    var loyaltyShopEnabled: Boolean
        get() = _loyaltyShopEnabled == 1
        set(value) { _loyaltyShopEnabled = if (value) 1 else 0 }

    @field:Element(name = "lye")
    private var _loyaltyShopEnabled: Int = 0  // Stored as 1 or 0 in the XML

    @field:Element(name = "su")
    var siteUrl: String? = null

    /**
     * Each "la" entry inside the "ls" element adds one string.
     */
    @field:ElementList(entry = "la", name = "ls")
    var languages: ArrayList<String>? = null

    @field:ElementList(entry = "pm", name = "erp")
    var recurringPaymentsEnabled: List<Int>? = null

    @field:Element(name = "si")
    var isSelectedByIp = false

    /**
     * This is null when the "cn" element was missing. The property returns the translations
     * object's own map.
     */
    val nameByIsoCodeMap: HashMap<String, String?>?
        get() = nameByIsoCode?.map

    val videoByIsoCodeMap: HashMap<String, String?>?
        get() = videoByIsoCode?.map

    /**
     * The switch uses the internal code, and the language only matters for BE and CH (French) and
     * BG (Bulgarian). For example, "3" with the French ISO code gives "1 Grand-Place" and with any
     * other code gives "Meir 1". VN gives an empty string, and any code not listed, including "4"
     * and "8", gives "NOT FOUND".
     */
    fun getStreetExample(languageCode: String) = when (countryInternalCode) {
        COUNTRYCODE_NL -> "Amstelplein 10"
        COUNTRYCODE_DE -> "Kirchstraße 1"
        COUNTRYCODE_BE -> if (languageCode == LanguageEnum.FR.iso) "1 Grand-Place" else "Meir 1"
        COUNTRYCODE_AT -> "Marxergasse 1"
        COUNTRYCODE_CH -> if (languageCode == LanguageEnum.FR.iso) "100 Rue De Monthoux" else "Müllheimerstrasse 100"
        COUNTRYCODE_PL -> "Aleja 29 Listopada 1"
        COUNTRYCODE_VN -> ""
        COUNTRYCODE_RO -> "Bd Unirii 30"
        COUNTRYCODE_BG -> if (languageCode == LanguageEnum.BG.iso) "ул Иван Вазов 10" else "ul Ivan Vazov 10"
        COUNTRYCODE_PT -> "Avenida de Berna 1"
        COUNTRYCODE_LU -> "4 Boulevard Royal"
        else -> "NOT FOUND"
    }

    companion object {
        @JvmField var ISOCODE_NL = "NL"

        @JvmField var ISOCODE_DE = "DE"

        @JvmField var ISOCODE_BE = "BE"

        @JvmField var ISOCODE_AT = "AT"

        @JvmField var ISOCODE_CH = "CH"

        @JvmField var ISOCODE_FR = "FR"

        @JvmField var ISOCODE_PL = "PL"

        @JvmField var ISOCODE_VN = "VN"

        @JvmField var ISOCODE_GB = "GB"

        @JvmField var ISOCODE_BG = "BG"

        @JvmField var ISOCODE_RO = "RO"

        @JvmField var ISOCODE_PT = "PT"

        @JvmField var ISOCODE_LU = "LU"

        @JvmField var COUNTRYCODE_NL = "1"

        @JvmField var COUNTRYCODE_DE = "2"

        @JvmField var COUNTRYCODE_BE = "3"

        @JvmField var COUNTRYCODE_UK = "4"

        @JvmField var COUNTRYCODE_AT = "5"

        @JvmField var COUNTRYCODE_CH = "6"

        @JvmField var COUNTRYCODE_FR = "8"

        @JvmField var COUNTRYCODE_PL = "180"

        @JvmField var COUNTRYCODE_VN = "239"

        @JvmField var COUNTRYCODE_BG = "45"

        @JvmField var COUNTRYCODE_RO = "184"

        @JvmField var COUNTRYCODE_PT = "181"

        @JvmField var COUNTRYCODE_LU = "10"

        /**
         * Maps each of the 13 ISO codes to its internal code. GB is the only key whose constant
         * name differs, since it maps to COUNTRYCODE_UK ("4").
         */
        val COUNTRIES_MAP: HashMap<String, String> = hashMapOf(
            ISOCODE_NL to COUNTRYCODE_NL,
            ISOCODE_DE to COUNTRYCODE_DE,
            ISOCODE_BE to COUNTRYCODE_BE,
            ISOCODE_AT to COUNTRYCODE_AT,
            ISOCODE_CH to COUNTRYCODE_CH,
            ISOCODE_FR to COUNTRYCODE_FR,
            ISOCODE_PL to COUNTRYCODE_PL,
            ISOCODE_VN to COUNTRYCODE_VN,
            ISOCODE_GB to COUNTRYCODE_UK,
            ISOCODE_BG to COUNTRYCODE_BG,
            ISOCODE_RO to COUNTRYCODE_RO,
            ISOCODE_PT to COUNTRYCODE_PT,
            ISOCODE_LU to COUNTRYCODE_LU)
    }
}
