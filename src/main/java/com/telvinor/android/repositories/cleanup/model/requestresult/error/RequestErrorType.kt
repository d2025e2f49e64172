package com.telvinor.android.repositories.cleanup.model.requestresult.error

/**
 * Client-side error codes, the same as the legacy request layer's: -3 for SSL, -2 for connections.
 */
enum class RequestErrorType(val value: Int) {
    DATE_ERROR(-3),
    CONNECTION_ERROR(-2),
    UNSPECIFIED_ERROR(-1)
}
