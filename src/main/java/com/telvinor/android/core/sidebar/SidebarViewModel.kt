/*
 * Loads two kinds of sidebar data, loyalty points for the current country and a list of feature
 * URLs, and publishes results, errors and loading state through LiveData. Loyalty points load on
 * init, on each sidebar opening and whenever credentials are set, and all three paths launch the
 * same suspend function. Feature URLs load only when a caller runs loadFeatureUrls.
 */
package com.telvinor.android.core.sidebar

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.telvinor.android.core.CoroutineContextProvider
import com.telvinor.android.core.RxViewModel
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.repositories.featureurls.FeatureUrlsRepository
import com.telvinor.android.repositories.featureurls.FeatureUrlsResult
import com.telvinor.android.repositories.language.LanguageRepository
import com.telvinor.android.repositories.loyaltypoints.LoyaltyPointsRepository
import com.telvinor.android.repositories.loyaltypoints.model.LoyaltyPointsRequestParameters
import com.telvinor.android.repositories.loyaltypoints.model.LoyaltyPointsResult
import com.telvinor.android.repositories.service.RequestError
import com.telvinor.android.util.SingleLiveEvent
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SidebarViewModel @Inject constructor(
    configRepository: ConfigRepository,
    private val featureUrlsRepository: FeatureUrlsRepository,
    private val languageRepository: LanguageRepository,
    private val loyaltyPointsRepository: LoyaltyPointsRepository,
    private val dispatchers: CoroutineContextProvider
) : RxViewModel(configRepository, dispatchers), ISidebarViewModel {

    /**
     * Becomes true once init runs, and only this class can set it.
     */
    var initialized = false
        private set

    /**
     * Exposed as read-only LiveData, but the class writes to it through mutable(...).
     */
    override val featureUrlsIsLoading: LiveData<Boolean> = MutableLiveData()
    override val featureUrlsRequestError: LiveData<RequestError> = SingleLiveEvent()
    override val featureUrls: LiveData<List<FeatureUrlsResult.FeatureUrl>> = MutableLiveData()
    private val _loyaltyPoints = MutableLiveData<LoyaltyPointsResult>()
    private val _loyaltyPointsError = SingleLiveEvent<Unit>()
    val loyaltyPoints: LiveData<LoyaltyPointsResult>
        get() = _loyaltyPoints
    val loyaltyPointsError: LiveData<Unit>
        get() = _loyaltyPointsError

    override fun init() {
        initialized = true
        startTasks()
    }

    internal fun startTasks(): Job = launch {
        loadLoyaltyPoints()
    }

    internal suspend fun loadLoyaltyPoints() {
        // With no current country, or with the loyalty shop disabled, this returns without posting
        // either a result or an error.
        val country = configRepository.currentCountry.value ?: return
        if (!country.loyaltyShopEnabled) return
        // email and token are still null here until setUserAuthentication has run.
        val params = LoyaltyPointsRequestParameters(email, token, country, languageRepository.getCurrentLanguage())
        val result = loyaltyPointsRepository.get(params)
        // Switching to the main dispatcher lets the value be set directly instead of posted, and
        // any null success body is reported as an error.
        withContext(dispatchers.main) {
            if (result.successBody == null)
                _loyaltyPointsError.invoke()
            else
                _loyaltyPoints.value = result.successBody
        }
    }

    override suspend fun loadFeatureUrls() {
        mutable(featureUrlsIsLoading).postValue(true)

        val response = getFromRepository(featureUrlsRepository, null)

        // Error and body are checked separately, so a response carrying both posts to both.
        response.requestError?.let { mutable(featureUrlsRequestError).postValue(it) }

        response.successBody?.let { mutable(featureUrls).postValue(it.list) }

        // Posted last, so the loading flag stays true until both outcomes have been posted.
        mutable(featureUrlsIsLoading).postValue(false)
    }

    fun notifySidebarOpened(): Job = launch {
        loadLoyaltyPoints()
    }

    private var email: String? = null
    private var token: String? = null
    @Deprecated("Should be removed when there is a proper AuthenticationRepository")
    fun setUserAuthentication(email: String?, token: String?) {
        this.email = email
        this.token = token
        launch {
            loadLoyaltyPoints()
        }
    }
}
