package com.telvinor.android.core.contactform

import com.telvinor.android.core.CoroutineContextProvider
import com.telvinor.android.core.RxViewModel
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.repositories.language.LanguageRepository
import com.telvinor.android.repositories.personalinformation.datasources.PersonalInformationDataSource
import javax.inject.Inject

/**
 * View model of the contact form; it loads the configuration like every RxViewModel.
 */
class ContactFormViewModel @Inject constructor(
    configRepository: ConfigRepository,
    dataSource: PersonalInformationDataSource,
    languageRepository: LanguageRepository,
    dispatchers: CoroutineContextProvider
) : RxViewModel(configRepository, dispatchers)
