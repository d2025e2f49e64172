/*
 * Immutable request parameters for a personal-information call; subscribe is nullable, so it can
 * be left unset.
 */
package com.telvinor.android.repositories.personalinformation.datasources

import com.telvinor.android.repositories.service.IRequestParameters

data class PersonalInformationParameters(
        val email: String,
        val loggedIn: Boolean,
        val subscribe: Boolean?,
        val countryCode: String,
        val siteCode: Int,
        val language: String) : IRequestParameters
