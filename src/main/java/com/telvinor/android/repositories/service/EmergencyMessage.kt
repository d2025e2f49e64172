package com.telvinor.android.repositories.service

import com.telvinor.android.repositories.config.country.LocalizedTranslations

/**
 * Typed details of an emergency message within a data source response.
 */
class EmergencyMessage {
    /**
     * Each of these is null when the response carried no extras.
     */
    var titles : LocalizedTranslations? = null
    var messages : LocalizedTranslations? = null
    var buttons : LocalizedTranslations? = null
    /**
     * Defines if an emergency exit should be performed,
     * meaning the app should be halted immediately with the user being informed appropriatly (error message)
     */
    var isEmergencyExit : Boolean = false
    /** If there is a non-empty download link available this link is where the user can download the new app version */
    var downloadLink : String = ""

    private var hasEmergencyExtras: Boolean = false

    fun setHasEmergencyExtras(hasEmergencyExtras: Boolean) {
        this.hasEmergencyExtras = hasEmergencyExtras
    }

    /**
     * Returns true when at least one of titles, messages or buttons is non-null. A non-empty
     * downloadLink alone does not count.
     */
    fun getHasEmergencyExtras(): Boolean {
        return titles != null || messages != null || buttons != null
    }
}
