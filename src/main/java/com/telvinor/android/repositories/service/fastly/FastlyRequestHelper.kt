/*
 * Builds Retrofit instances for the CDN web services and adds headers to their requests. Each
 * factory method pairs the country-specific base URL and the base class's interceptor with an XML
 * parser factory bound to one result type. addHeaders adds client identity headers to each request
 * passed through it.
 */
package com.telvinor.android.repositories.service.fastly

import com.telvinor.android.repositories.cleanup.model.TakeawayConfiguration
import com.telvinor.android.repositories.cleanup.model.requestresult.Config
import com.telvinor.android.repositories.restaurant.model.reviews.RestaurantReviews
import com.telvinor.android.repositories.service.AbstractRequestHelper
import com.telvinor.android.repositories.service.GenericXMLParserFactory
import okhttp3.Interceptor
import okhttp3.Response
import retrofit2.Retrofit

class FastlyRequestHelper(takeawayConfiguration: TakeawayConfiguration) :
    AbstractRequestHelper(takeawayConfiguration) {

    /**
     * Response bodies from this instance are parsed into Config.
     */
    fun getCountriesRequest(): Retrofit = createRetrofitInstance(
        getBaseUrl(),
        getInterceptor(),
        GenericXMLParserFactory(Config::class.java)
    )

    /**
     * Same setup as getCountriesRequest, but bodies are parsed into RestaurantReviews.
     */
    fun getRestaurantReviewsRequest(): Retrofit = createRetrofitInstance(
        getBaseUrl(),
        getInterceptor(),
        GenericXMLParserFactory(RestaurantReviews::class.java)
    )

    /**
     * header() replaces any header of the same name already set; platform is "androidtablet" on
     * tablets and "android" otherwise.
     */
    override fun addHeaders(chain: Interceptor.Chain): Response {
        return chain.proceed(
            chain.request().newBuilder()
                .header(
                    "platform",
                    if (!takeawayConfiguration.isTablet)
                        "android"
                    else
                        "androidtablet"
                )
                .header("appname", takeawayConfiguration.appName)
                .header("appversion", takeawayConfiguration.appVersion)
                .header("systemversion", takeawayConfiguration.systemVersion)
                .build()
        )
    }

    /**
     * The setting "telvinor.cdn.url" points the CDN elsewhere.
     */
    fun getBaseUrl(): String {
        val countryCode = takeawayConfiguration.countryCode
        // The default is non-null, so !! cannot throw; every {countryisocode} becomes countryCode,
        // and an override without the placeholder is used unchanged.
        return System.getProperty("telvinor.cdn.url", "https://{countryisocode}-cdn.fooddelivery.example")!!
            .replace("{countryisocode}", countryCode)
    }
}
