package com.telvinor.android.repositories.service

/**
 * internal data structure to map the different backend exceptions to a common exception object (with data).
 * This [Throwable] will be used as on of the possible error objects in the [RequestResponse.requestError] property.
 */
class RequestError(
    val errorCode: Int,
    override val message: String = "") : Throwable(message) {
    /**
     * If true this [RequestError] holds an extra start or end message
     */
    private var hasExtraError: Boolean = false
    var startMessage: String = ""
    var endMessage: String = ""
    var generator: String? = null
    var version: String? = null

    fun setHasExtraError(hasExtraError: Boolean) {
        this.hasExtraError = hasExtraError
    }

    /**
     * Returns true when either message is non-empty. Both default to "", so a newly constructed
     * error reports false.
     */
    fun getHasExtraError(): Boolean {
        return startMessage.isNotEmpty() || endMessage.isNotEmpty()
    }
}
