package com.telvinor.android.repositories.service

import okhttp3.Headers
import okhttp3.ResponseBody

/**
 * Abstract data structure for the DS response (IDataSource).
 * It contains the common result details as opposed to the legacy realization in [com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult].
 */
open class RequestResponse<T>(
        /**
         * The statusCode of the (HTTP) request, 200 for success responses.
         */
        val statusCode: Int,
        /**
         * The response object, only used for success responses (statusCode == 200), otherwise this property should be null.
         */
        val successBody: T? = null,
        /**
         * The error body of a response that could not be handled as a success response.
         * In any other case use the [requestError].
         */
        val errorBody: ResponseBody? = null,
        /**
         * The error object in case of an HTTP error or a network exception during the backend request.
         */
        val requestError: RequestError? = null,
        /**
         * If [EmergencyMessage.isEmergencyExit] is true you should halt the app immediately and display an error message to tell the user the critcality of the problem with the app.
         */
        val emergencyMessage: EmergencyMessage? = null,
        /**
         * Headers of the response.
         */
        val headers: Headers? = null) {
    /**
     * All four conditions must hold. A 200 with a null body or a set requestError is not a
     * success, and neither is any other 2xx code such as 204. A true result means successBody is
     * non-null.
     */
    fun isSuccessful(): Boolean {
        return statusCode == 200 && errorBody == null && requestError == null && successBody != null
    }
}
