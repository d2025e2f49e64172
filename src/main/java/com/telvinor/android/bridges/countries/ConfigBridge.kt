/*
 * Moves the legacy Dataset's current country into ConfigRepository and reports the outcome to an
 * optional listener. On construction it injects the repository from the bridge component, and if
 * there is no component it reports failure and stops. Otherwise it loads the config on IO, sets
 * the country by ISO code, and observes the repository's current country once. Any error in the
 * load reports failure, so the listener can receive both calls.
 */
package com.telvinor.android.bridges.countries

import androidx.lifecycle.Observer
import com.telvinor.android.bridges.BridgeListener
import com.telvinor.android.data.Dataset
import com.telvinor.android.newarch.general.TakeawayApplication
import com.telvinor.android.repositories.config.ConfigParameters
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.repositories.config.country.Country
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class ConfigBridge(
    private val dataset: Dataset,
    private val bridgeListener: BridgeListener?
) : CoroutineScope {

    @Inject
    lateinit var configRepository: ConfigRepository

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO

    init {
        val component = TakeawayApplication.bridgeComponent
        if (component != null) {
            // Injection must come before both subscriptions, since they use the lateinit
            // repository.
            component.inject(this)
            subscribeNewCountries()
            subscribeNewCurrentCountry()
        } else {
            bridgeListener?.fail()
        }
    }

    private fun subscribeNewCountries() {
        launch {
            try {
                // The country is set only after this load returns.
                configRepository.get(ConfigParameters())
                configRepository.setCurrentCountryByIsoCode(dataset.getCurrentCountry().isoCode)
            } catch (error: Throwable) {
                bridgeListener?.fail()
            }
        }
    }

    private fun subscribeNewCurrentCountry() {
        // observeForever has no lifecycle owner, so the observer removes itself after its first
        // change.
        configRepository.currentCountry.observeForever(object : Observer<Country?> {
            override fun onChanged(currentCountry: Country?) {
                // Any delivered value, null included, counts as success.
                bridgeListener?.success()
                configRepository.currentCountry.removeObserver(this)
            }
        })
    }
}
