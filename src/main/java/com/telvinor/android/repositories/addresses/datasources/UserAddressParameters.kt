package com.telvinor.android.repositories.addresses.datasources

import com.telvinor.android.repositories.service.IRequestParameters

data class UserAddressParameters(
    val email: String,
    val credentials: String,
    val countryInternalCode: String,
    val sitecode: Int
) : IRequestParameters {
    // Only reports whether credentials are present, never their value
    override fun getParameters() = "UserAddressParameters($email, ${credentials != ""}, $countryInternalCode, $sitecode)"
}
