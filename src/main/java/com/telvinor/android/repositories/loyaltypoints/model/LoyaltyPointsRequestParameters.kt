/*
 * Carries the email, token, country and language for a loyalty points request; email and token may
 * be null, but country and language may not.
 */
package com.telvinor.android.repositories.loyaltypoints.model

import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.repositories.enums.LanguageEnum
import com.telvinor.android.repositories.service.IRequestParameters

data class LoyaltyPointsRequestParameters(
    val email: String?,
    val token: String?,
    val country: Country,
    val language: LanguageEnum
) : IRequestParameters
