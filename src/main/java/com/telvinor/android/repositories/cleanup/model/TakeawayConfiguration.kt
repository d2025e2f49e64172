package com.telvinor.android.repositories.cleanup.model

/**
 * What the request helpers need to know of the app and the device.
 */
class TakeawayConfiguration(
    val isTablet: Boolean,
    val countryCode: String,
    val appName: String,
    val appVersion: String,
    val systemVersion: String
) {
    var currentDebugUrl: String? = null
}
