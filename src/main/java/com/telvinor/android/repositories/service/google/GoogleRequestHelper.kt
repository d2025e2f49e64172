package com.telvinor.android.repositories.service.google

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit instance for Google's Maps web services (JSON). The setting
 * "telvinor.google.url" points them elsewhere.
 */
class GoogleRequestHelper {
    val retrofitGooglePlacesInstance: Retrofit = Retrofit.Builder()
        .baseUrl(System.getProperty("telvinor.google.url", "https://maps.googleapis.com/maps/api/")!!)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(CoroutineCallAdapterFactory())
        .build()
}
