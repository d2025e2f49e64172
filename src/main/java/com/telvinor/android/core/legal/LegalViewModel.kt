/*
 * Looks up the legal URLs for the current country and language and posts the one matching the
 * requested type, or posts a RequestError when the call fails.
 */
package com.telvinor.android.core.legal

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.telvinor.android.core.CoroutineContextProvider
import com.telvinor.android.core.RxViewModel
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.repositories.config.LegalUrlsParameters
import com.telvinor.android.repositories.config.LegalUrlsRepository
import com.telvinor.android.repositories.enums.LegalInfoType
import com.telvinor.android.repositories.language.LanguageRepository
import com.telvinor.android.repositories.service.RequestError
import com.telvinor.android.util.SingleLiveEvent
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Loads the current country's legal pages and gives the URL of the one asked for.
 */
class LegalViewModel @Inject constructor(
    configRepository: ConfigRepository,
    private val legalUrlsRepository: LegalUrlsRepository,
    private val languageRepository: LanguageRepository,
    dispatchers: CoroutineContextProvider
) : RxViewModel(configRepository, dispatchers) {

    val url: LiveData<String> = MutableLiveData()
    val requestError = SingleLiveEvent<RequestError>()

    fun init(type: LegalInfoType) = launch {
        // Without a current country the coroutine ends at once, and neither url nor requestError
        // receives anything.
        val country = configRepository.currentCountry.value ?: return@launch
        try {
            // The request is keyed by the country's internal code plus the ISO code of the current
            // language, so a language change gives different request parameters.
            val response = getFromRepository(
                legalUrlsRepository,
                LegalUrlsParameters(country.countryInternalCode, languageRepository.currentLanguage.iso)
            )
            // A missing success body or no URL for this type posts nothing and leaves url
            // unchanged.
            response.successBody?.getUrl(type)?.let { mutable(url).postValue(it) }
        } catch (error: RequestError) {
            requestError.postValue(error)
        }
    }
}
