package com.telvinor.android.repositories.userlocation

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.location.Location
import android.os.Build
import android.os.Looper
import androidx.lifecycle.LiveData
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.SettingsClient
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * LiveData of location results: updates run only while it has active observers and need both
 * location permissions; getCurrentLocation gives a one-shot result with a timeout.
 */
class UserLocationProvider(private val context: Context) : LiveData<UserLocationResult>() {

    private val applicationContext: Context
        get() = context.applicationContext

    /** Stores the latest [Location] received.
     */
    var lastSuccessfulLocation: Location? = null
        private set

    internal val fusedLocationProviderClient: FusedLocationProviderClient =
            LocationServices.getFusedLocationProviderClient(applicationContext)

    /** Ongoing updates request to listen to as long as the object is *active*.
     */
    private val locationUpdatesRequest: LocationRequest = LocationRequest().apply {
        priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
        // Updates are wanted every 10 s but may arrive as often as every 5 s.
        interval = 10 * 1000
        fastestInterval = 5 * 1000
    }

    internal val settingsClient: SettingsClient = LocationServices.getSettingsClient(applicationContext)

    /** Settings request to determine if the current device's configuration location permissions = ON.
     */
    internal val settingsRequest: LocationSettingsRequest = LocationSettingsRequest
            .Builder()
            .addLocationRequest(locationUpdatesRequest).build()

    /** Updated location callback required by [locationUpdatesRequest].
     */
    private val callback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {

            // Anywhere from 0 to more locations could be present upon this being called
            // For the sake of this project, one is sufficient but in many other cases price/accuracy
            // considerations could be made by analyzing which one best fit the current needs.
            locationResult?.lastLocation?.let {
                // postValue delivers on the main thread later, while lastSuccessfulLocation is
                // updated at once.
                postValue(UserLocationSuccess(it))
                lastSuccessfulLocation = it
            }
        }
    }

    @SuppressLint("MissingPermission")
    override fun onActive() {
        // Without permission no updates start; a later grant only takes effect through
        // notifyPermissionGranted or the next 0 to 1 observer transition.
        if (hasPermissions()) {
            fusedLocationProviderClient.requestLocationUpdates(
                    locationUpdatesRequest,
                    callback,
                    Looper.getMainLooper()
            )
        }
    }

    override fun onInactive() {
        // Runs even when onActive requested nothing because permissions were missing.
        fusedLocationProviderClient.removeLocationUpdates(callback)
    }

    internal fun hasPermissions(): Boolean {
        // Below Android 6.0 (API 23) permissions are granted at install time, so no runtime check
        // applies.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            (applicationContext.checkSelfPermission(ACCESS_COARSE_LOCATION) == PERMISSION_GRANTED) &&
                    (applicationContext.checkSelfPermission(ACCESS_FINE_LOCATION) == PERMISSION_GRANTED)
        } else {
            true
        }
    }

    /** We have no way to know *when* the user finally gives permission.
     *  Since [onActive] is only called when the number of active observers goes from 0 to 1
     *  we can only be notified about this event manually.
     *  This method not only can be called multiple times but it's also optional.
     */
    @SuppressLint("MissingPermission")
    fun notifyPermissionGranted() {
        // With no active observers, updates started here would run until a later onInactive, so
        // nothing is requested then.
        if (hasPermissions() && hasActiveObservers()) {
            fusedLocationProviderClient.requestLocationUpdates(
                    locationUpdatesRequest,
                    callback,
                    Looper.getMainLooper()
            )
        }
    }

    /** Will obtain an [Location] with the driver performing some checks first.
     *  The callback could end up never being called if the GPS wasn't lucky enough to find a 
     *  signal within the given timeframe [TIMEOUT_MILLISECONDS], for which [TimeoutError] will be returned.
     */
    @SuppressLint("MissingPermission")
    suspend fun getCurrentLocation(): UserLocationResult {
        if (!hasPermissions()) return LocationPermissionRequired

        // A timeout yields null here, which is mapped to TimeoutError; with the default of 25 *
        // 1000L that is 25000 ms.
        return withTimeoutOrNull(TIMEOUT_MILLISECONDS) {
            suspendCancellableCoroutine<UserLocationResult> { continuation ->

                // When the settings check yields no location, a single high accuracy update is requested instead.
                val settingsTask = settingsClient.checkLocationSettings(settingsRequest)

                settingsTask.addOnCompleteListener { task ->

                    if (!task.isSuccessful) {
                        continuation.resume(LocationServicesDisabled)
                    } else if (task.result is Location) {
                        val lastLocation = task.result as Location
                        val result = UserLocationSuccess(lastLocation)
                        postValue(result)
                        continuation.resume(result)
                    } else {
                        val request = LocationRequest().apply {
                            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                            interval = 2 * 1000
                            // Only a single update is delivered for this request.
                            numUpdates = 1
                            // Matches the coroutine timeout, so the one-shot request expires about
                            // when the coroutine stops waiting.
                            setExpirationDuration(TIMEOUT_MILLISECONDS)
                        }
                        val callback = object : LocationCallback() {
                            override fun onLocationResult(locationResult: LocationResult?) {
                                locationResult?.lastLocation?.let {
                                    val result = UserLocationSuccess(it)
                                    postValue(result)
                                    continuation.resume(result)
                                }
                            }
                        }

                        fusedLocationProviderClient.requestLocationUpdates(
                                request,
                                callback,
                                Looper.myLooper()
                        )
                    }
                }
            }
        } ?: TimeoutError
    }

    companion object {  // This could/should be parametrized
        /**
         * Read on each call, so a change applies to later calls only.
         */
        internal var TIMEOUT_MILLISECONDS = 25 * 1000L
    }
}
