/*
 * Holds the state of a newsletter subscription screen. init stores the logged-in and logged-off
 * emails and chooses which one to use. setSubscription and getSubscription then build a
 * PersonalInformationParameters from that email, the current country and the current language, and
 * pass it to the data source. One Rx observer turns each result into LiveData updates and single
 * events: the subscribed flag, the customer id, a toast resource or an error. init must run first,
 * because userEmail is lateinit and both request methods read isUserLoggedIn's value.
 */
package com.telvinor.android.core.personalinformation

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.telvinor.android.core.CoroutineContextProvider
import com.telvinor.android.core.RxViewModel
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.repositories.language.LanguageRepository
import com.telvinor.android.repositories.personalinformation.datasources.PersonalInformationDataSource
import com.telvinor.android.repositories.personalinformation.datasources.PersonalInformationParameters
import com.telvinor.android.repositories.personalinformation.model.PersonalInformation
import com.telvinor.android.repositories.service.RequestError
import com.telvinor.android.repositories.service.RequestResponse
import com.telvinor.android.util.SingleLiveEvent
import javax.inject.Inject
import rx.Observer

class PersonalInformationViewModel @Inject constructor(
        configRepository: ConfigRepository,
        private val dataSource: PersonalInformationDataSource,
        private val languageRepository: LanguageRepository,
        private val dispatchers: CoroutineContextProvider
) : RxViewModel(configRepository, dispatchers), IPersonalInformationViewModel {

    private var loggedInEmail: String? = null
    private var loggedOffEmail: String? = null

    /**
     * Set only by init; reading it before init throws UninitializedPropertyAccessException.
     */
    override lateinit var userEmail: String

    private val _checked = MutableLiveData<Boolean>()
    override val checked: LiveData<Boolean>
        get() = _checked

    override val currentCountry: LiveData<Country>
        get() = configRepository.currentCountry

    override val toastMessage = SingleLiveEvent<Int>()
    override val personalInformationError = SingleLiveEvent<RequestError>()
    override val clientId = SingleLiveEvent<String>()
    override val isUserLoggedIn = SingleLiveEvent<Boolean>()

    override fun init(loggedInEmail: String, loggedOffEmail: String) {
        this.loggedInEmail = loggedInEmail
        this.loggedOffEmail = loggedOffEmail
        userEmail = loggedInEmail.takeIf { it.isNotEmpty() } ?: loggedOffEmail
        // postValue stores the value later on the main thread, so a request made before then finds
        // isUserLoggedIn null and sends nothing.
        isUserLoggedIn.postValue(!TextUtils.isEmpty(loggedInEmail))
    }

    override fun setSubscription(subscribe: Boolean) {
        // Sends nothing while the country or the login flag is still unset, and neither case
        // reports an error.
        currentCountry.value?.let { country ->
            isUserLoggedIn.value?.let { isLoggedIn ->
                request(
                        email = userEmail,
                        isLoggedIn = isLoggedIn,
                        subscribe = subscribe,
                        countryCode = country.countryInternalCode,
                        siteCode = country.sitecode,
                        language = languageRepository.getCurrentLanguage().iso
                )
            }
        }
    }

    /**
     * Leaves subscribe null, which request treats as a read-only query that never posts a toast.
     */
    override fun getSubscription() {
        currentCountry.value?.let { country ->
            isUserLoggedIn.value?.let { isLoggedIn ->
                request(
                        email = userEmail,
                        isLoggedIn = isLoggedIn,
                        countryCode = country.countryInternalCode,
                        siteCode = country.sitecode,
                        language = languageRepository.getCurrentLanguage().iso
                )
            }
        }
    }

    /**
     * subscribe is null for a query and true or false for a change; everything else goes into the
     * parameters unchanged.
     */
    private fun request(email: String,
                        isLoggedIn: Boolean,
                        countryCode: String,
                        siteCode: Int,
                        language: String,
                        subscribe: Boolean? = null) {
        dataSource.request(
                        PersonalInformationParameters(
                                email = email,
                                loggedIn = isLoggedIn,
                                subscribe = subscribe,
                                countryCode = countryCode,
                                siteCode = siteCode,
                                language = language
                        )
                ).createSubscription(
                object : Observer<RequestResponse<PersonalInformation>> {
                    override fun onError(e: Throwable?) {
                        e?.let {
                            // Every thrown error is reported as code 404 with the throwable's
                            // message, or with "error" when the message is null.
                            personalInformationError.postValue(RequestError(404, e.message
                                    ?: "error"))
                            // Sends the current checked value to observers again, so a failed call
                            // leaves them on the last confirmed state.
                            _checked.postValue(checked.value)
                        }
                    }

                    override fun onNext(t: RequestResponse<PersonalInformation>?) {
                        t?.let {

                            it.successBody?.let {
                                // The server's subscribed flag becomes the new checked state, for
                                // queries and changes alike.
                                _checked.postValue(it.isSubscribed)

                                if (subscribe != null) {
                                    // Only a change request posts the newsletter resource as a
                                    // toast, so getSubscription stays silent.
                                    toastMessage.postValue(it.newsletter)
                                }
                                it.customerId?.let { customerId ->
                                    clientId.postValue(customerId)
                                }
                            }
                            // This block is separate from the successBody block, so a response
                            // that carries both a body and an error runs both.
                            it.requestError?.let {
                                personalInformationError.postValue(it)
                                _checked.postValue(checked.value)
                            }
                        }
                    }

                    // Nothing is done on completion, because every result arrives through onNext
                    // or onError.
                    override fun onCompleted() = Unit
                }
        )
    }
}
