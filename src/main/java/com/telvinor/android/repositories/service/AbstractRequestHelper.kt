package com.telvinor.android.repositories.service

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.telvinor.android.repositories.cleanup.model.TakeawayConfiguration
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.CallAdapter
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory

/**
 * Abstract class providing default stuff for retrofit and rx practice This class uses the services
 * by Retrofit, so the backend is directly accessed.
 * @param takeawayConfiguration
 */
abstract class AbstractRequestHelper(val takeawayConfiguration: TakeawayConfiguration) {

    /** always add headers exactly how the specific type of API needs them and return the response */
    @Throws(IOException::class)
    protected abstract fun addHeaders(chain: Interceptor.Chain): Response

    /**
     * Wraps addHeaders so subclasses only supply header logic. The Response returned by addHeaders
     * becomes the interceptor's result, so it must come from proceeding the chain.
     */
    protected fun getInterceptor() = Interceptor { chain -> addHeaders(chain) }

    /**
     * Builds a retrofit instance with base URL, http client, converter factory and callAdapterFactory
     * @param baseUrl to be used in retrofit builder so that it can be modified.
     * @param interceptor that is used to add headers to the http client.
     */
    protected fun createRetrofitInstance(baseUrl: String, interceptor: Interceptor, factory: Converter.Factory): Retrofit {
        // Retrofit asks call adapter factories in the order they are added. The RxJava adapter
        // gets the first chance at each return type, and the coroutine adapter handles the types
        // it declines.
        return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(getOkHttpClient(interceptor))
                .addConverterFactory(factory)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create() as CallAdapter.Factory)
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .build()
    }

    /**
     * Builds an instance of [OkHttpClient] with a [HttpLoggingInterceptor] and the provided [Interceptor]
     * @param [interceptor] the interceptor added before the logging interceptor
     */
    protected fun getOkHttpClient(interceptor: Interceptor): OkHttpClient {
        val loggingInterceptor = HttpLoggingInterceptor()
        // NONE keeps the request and response lines, headers and bodies of every call made
        // through this client out of the device log.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE

        // Application interceptors run in the order they are added. The header interceptor runs
        // first, so the logged request already includes the added headers.
        return OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .addInterceptor(loggingInterceptor)
                .build()
    }
}
