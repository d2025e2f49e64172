/*
 * Holds the inputs for one order-details request. Data-class equality and hashing over all eight
 * fields make it the repository's cache key. Requests that differ only in credentials are
 * therefore cached separately.
 */
package com.telvinor.android.repositories.orderdetails.datasource

import com.telvinor.android.repositories.service.IRequestParameters

/**
 * The generated toString still includes the credentials value; only getParameters replaces it with
 * a Boolean.
 */
data class OrderDetailsRequestParameters(
        val isUserLoggedIn: Boolean,
        val userName: String,
        val credentials: String,
        val email: String,
        val clientId: String,
        val countryCode: String,
        val orderId: String,
        val countrySiteCode: String
) : IRequestParameters {
    // Only reports whether credentials are present, never their value
    override fun getParameters() = "OrderDetailsRequestParameters(" +
            "$isUserLoggedIn, " +
            "$userName, " +
            "${credentials != ""}, " +
            "$email, " +
            "$clientId, " +
            "$countryCode, " +
            "$orderId, " +
            "$countrySiteCode)"
}
