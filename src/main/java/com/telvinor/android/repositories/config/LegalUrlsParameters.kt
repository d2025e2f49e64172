/*
 * Country and language codes that select which legal pages to request.
 */
package com.telvinor.android.repositories.config

import com.telvinor.android.repositories.service.IRequestParameters

data class LegalUrlsParameters(val countryCode: String, val languageCode: String) : IRequestParameters
