/*
 * Serves country configuration from three layers: an in-memory Config, a database cache keyed by
 * the Fastly URL, and the remote source. get returns the in-memory copy when present. Otherwise it
 * requests with the cached Last-Modified date and either reuses the cached Config on a 304 or
 * keeps the fresh response. Only successful responses with no emergency message and with countries
 * are stored. setCurrentCountryByIsoCode searches the loaded Config and publishes the match
 * through currentCountry.
 */
package com.telvinor.android.repositories.config

import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.telvinor.android.repositories.CoroutineRequestRepository
import com.telvinor.android.repositories.cleanup.model.requestresult.Config
import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.repositories.database.TakeawayDatabase
import com.telvinor.android.repositories.database.fastly_cache.RequestCache
import com.telvinor.android.repositories.service.RequestResponse

import kotlinx.coroutines.runBlocking

class ConfigRepository(
    private val remoteDataSource: ConfigRemoteDataSource,
    private val database: TakeawayDatabase?
) : CoroutineRequestRepository<ConfigParameters, Config> {

    private val _currentCountry: MutableLiveData<Country> = MutableLiveData()
    val currentCountry: LiveData<Country>
        get() = _currentCountry

    /**
     * Set only inside get; once non-null, every later get returns it without network or database
     * access.
     */
    private var config: Config? = null
    val hasCachedResponse: Boolean
        get() = config != null

    override suspend fun get(args: ConfigParameters): RequestResponse<Config> {

        if (config != null) return RequestResponse(statusCode = 304, successBody = config) // if we have config in memory, return it

        // Without a database the request is sent as the caller built it, and only a 200 with a
        // body is kept in memory.
        if (database == null) {
            val response = remoteDataSource.request(args)

            if (response.statusCode == 200 && response.successBody != null) {
                config = response.successBody
            }

            return response
        }

        val requestCacheDao = database.requestCacheDao()
        val requestCache = requestCacheDao.query(remoteDataSource.getFastlyUrl(args.language.iso))

        args.lastModifiedDate = requestCache?.lastModifiedDate

        val response = remoteDataSource.request(args)

        // Shared by both fallback branches; a missing Last-Modified header is stored as an empty
        // string.
        suspend fun cacheResponse() {
            if (response.isSuccessful() && response.emergencyMessage == null) {
                response.successBody?.let { config ->
                    if (config.hasCountries()) {
                        this.config = response.successBody
                        requestCacheDao.insert(
                            RequestCache(
                                remoteDataSource.getFastlyUrl(args.language.iso),
                                response.headers?.get("Last-Modified") ?: "",
                                response.successBody as RequestResult
                            )
                        )
                    }
                }
            }
        }

        val requestResult: RequestResult? = requestCache?.requestResult
        // A cached row holding any other RequestResult subtype counts as no cache.
        var cachedConfig: Config? = requestResult as? Config

        return when {
            cachedConfig != null -> {
                // The cached copy is reused only on a 304; any other status, including errors and
                // -1, returns the fresh response.
                if (response.statusCode != 304) {
                    cachedConfig = null
                }

                when {
                    cachedConfig != null -> {
                        if (cachedConfig.hasCountries()) {
                            this.config = cachedConfig
                            RequestResponse(statusCode = 304, successBody = cachedConfig)
                        } else {
                            // An empty cached Config is deleted and reported as 400, so the next
                            // call has no cached date to send.
                            requestCacheDao.delete(requestCache)
                            RequestResponse(statusCode = 400)
                        }
                    }
                    else -> {
                        cacheResponse()
                        response
                    }
                }
            }
            else -> {
                cacheResponse()
                response
            }
        }
    }

    @Deprecated("Only for use from legacy Java code")
    @WorkerThread
    fun getBlocking(args: ConfigParameters): RequestResponse<Config> =
        runBlocking { get(args) }

    fun setCurrentCountryByIsoCode(isoCode: String): Boolean {
        // Lookups search only the in-memory copy, so this is false until get has loaded a Config.
        if (config == null) return false

        // postValue delivers later on the main thread, so currentCountry may still hold the old
        // country when true returns.
        return getCountryByIsoCode(isoCode)?.let { country ->
            _currentCountry.postValue(country)
            true
        } ?: false
    }

    /**
     * Exact, case-sensitive match on isoCode; null when none matches.
     */
    private fun getCountryByIsoCode(isoCode: String): Country? = config?.countries?.firstOrNull { it.isoCode == isoCode }
}
