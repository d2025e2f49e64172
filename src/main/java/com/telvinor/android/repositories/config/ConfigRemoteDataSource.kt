/*
 * Fetches country configuration from the Fastly service and turns each Retrofit response into a
 * RequestResponse. request sends the cached last-modified date with the language's ISO code and
 * hands the awaited response to processWsResponse. processWsResponse yields a Config only when the
 * body has neither a request error nor an emergency message. getFastlyUrl builds the URL that
 * ConfigRepository uses as its cache key.
 */
package com.telvinor.android.repositories.config

import com.telvinor.android.repositories.cleanup.model.requestresult.Config
import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import com.telvinor.android.repositories.service.CoroutineDataSource
import com.telvinor.android.repositories.service.DataSourceAbstract
import com.telvinor.android.repositories.service.RequestResponse
import com.telvinor.android.repositories.service.fastly.FastlyRequestHelper
import com.telvinor.android.repositories.service.fastly.FastlyRequestManager
import com.telvinor.android.repositories.service.requests.RequestErrorParser

import retrofit2.Response
import java.util.concurrent.CancellationException

class ConfigRemoteDataSource(
    private val requestHelper: FastlyRequestHelper
) : DataSourceAbstract(), CoroutineDataSource<ConfigParameters, Config> {

    override suspend fun request(params: ConfigParameters): RequestResponse<Config> {
        val fastlyRequest = requestHelper.getCountriesRequest().create(FastlyRequestManager::class.java)

        // Any failure other than cancellation, including a failed cast in processWsResponse, is reported as httpCode -1
        // with a parsed error instead of being thrown.
        try {
            val response = fastlyRequest.getCountriesData(params.lastModifiedDate, params.language.iso)
            return processWsResponse(response.await())
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation keeps propagating instead of becoming an error
            // response.
            throw e
        } catch (t: Throwable) {
            val requestError = RequestErrorParser.parse(t)
            return RequestResponse(statusCode = -1, requestError = requestError)
        }
    }

    private fun processWsResponse(response: Response<RequestResult>): RequestResponse<Config> {
        val code = response.code()

        // Retrofit treats only 200 to 299 as successful, so a 304 reaches the branch below.
        return if (response.isSuccessful) {
            val requestResult = response.body() as RequestResult

            // Either field suppresses the Config, but both are still returned for the caller.
            val requestError = requestResult.requestError?.let { convertRequestError(it) }
            val emergencyMessage = requestResult.emergencyMessage?.let { convertEmergencyMessage(it) }

            val config = if (requestError != null || emergencyMessage != null) {
                null
            } else {
                // Any other RequestResult subtype gives a null successBody despite the success
                // code.
                when (requestResult) {
                    is Config -> requestResult.also {
                        // Adjusts the parsed Config in place, using the tablet flag for site codes
                        // and the configured country code for ordering.
                        val isTablet = requestHelper.takeawayConfiguration.isTablet
                        it.updateSiteCodes(isTablet)

                        val countryCode = requestHelper.takeawayConfiguration.countryCode
                        it.sortCountries(countryCode)
                    }
                    else -> null
                }
            }

            RequestResponse(
                statusCode = code,
                successBody = config,
                requestError = requestError,
                emergencyMessage = emergencyMessage,
                headers = response.headers()
            )
        } else if (code == 304) {
            // this means there are no new updates
            RequestResponse(statusCode = code)
        } else {
            // Any other status passes the raw error body through unparsed.
            RequestResponse(
                statusCode = code,
                errorBody = response.errorBody()
            )
        }
    }

    /**
     * Fills only the language placeholder; for "fr" the result is the base URL followed by
     * /ws/6.0.1/getcountriesdata/fr.
     */
    fun getFastlyUrl(language: String): String =
        requestHelper.getBaseUrl() + "/ws/6.0.1/getcountriesdata/{language}".replace("{language}", language)
}
