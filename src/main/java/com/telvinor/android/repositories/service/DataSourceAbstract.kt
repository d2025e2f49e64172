/*
 * Converts legacy error and emergency-message objects into the service-layer RequestError and
 * EmergencyMessage types. Null text is replaced with empty strings, so callers check emptiness
 * rather than null.
 */
package com.telvinor.android.repositories.service

import com.telvinor.android.repositories.cleanup.model.requestresult.error.EmergencyMessageLegacy
import com.telvinor.android.repositories.cleanup.model.requestresult.error.RequestErrorLegacy

/**
 * Abstract class with common conversion methods for data sources
 */
abstract class DataSourceAbstract {

    fun convertRequestError(legacy: RequestErrorLegacy): RequestError {
        with(RequestError(legacy.errorCode, legacy.message ?: "")) {
            generator = legacy.generator
            version = legacy.version
            // A missing errorExtra yields empty start and end messages, so getHasExtraError on the
            // result then reads false.
            startMessage = legacy.errorExtra?.startMessage ?: ""
            endMessage = legacy.errorExtra?.endMessage ?: ""
            return this
        }
    }

    fun convertEmergencyMessage(legacy: EmergencyMessageLegacy): com.telvinor.android.repositories.service.EmergencyMessage {
        val emergencyMessage = com.telvinor.android.repositories.service.EmergencyMessage()
        with(emergencyMessage) {
            isEmergencyExit = legacy.isEmergencyExit
            downloadLink = legacy.downloadLink ?: ""
            // These stay null when extras is missing. getHasEmergencyExtras reads true only if one
            // of these three is non-null.
            titles = legacy.extras?.titleLocalizedTranslation
            messages = legacy.extras?.messageLocalizedTranslation
            buttons = legacy.extras?.buttonLocalizedTranslation
            return this
        }
    }
}
