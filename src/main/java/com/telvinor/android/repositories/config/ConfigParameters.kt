/*
 * Request arguments for loading country configuration: a language, English by default, plus the
 * inherited lastModifiedDate.
 */
package com.telvinor.android.repositories.config

import com.telvinor.android.repositories.enums.LanguageEnum
import com.telvinor.android.repositories.service.AbstractRequestParameters

data class ConfigParameters(
    val language: LanguageEnum = LanguageEnum.EN
) : AbstractRequestParameters()
