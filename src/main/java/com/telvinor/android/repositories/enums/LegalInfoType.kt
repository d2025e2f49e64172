/*
 * Maps numeric codes 1 to 3 to legal page kinds, both for Gson and through fromInt.
 */
package com.telvinor.android.repositories.enums

import com.google.gson.annotations.SerializedName

/**
 * Unlike getValue in the other enums, fromInt prints nothing when it falls back.
 */
enum class LegalInfoType constructor(val type: kotlin.Int) {
    @SerializedName("1") COLOFON(1),
    @SerializedName("2") DISCLAIMER(2),
    @SerializedName("3") PRIVACY(3);


    companion object {
        // Unknown values fall back to COLOFON
        fun fromInt(type: kotlin.Int): LegalInfoType = when (type) {
            1 -> COLOFON
            2 -> DISCLAIMER
            3 -> PRIVACY
            else -> COLOFON
        }
    }
}
