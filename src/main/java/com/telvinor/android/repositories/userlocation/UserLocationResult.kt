package com.telvinor.android.repositories.userlocation

import android.location.Location

/**
 * What [UserLocationProvider] answers: a location, or why there is none.
 */
sealed class UserLocationResult

class UserLocationSuccess(val location: Location) : UserLocationResult()

object LocationPermissionRequired : UserLocationResult()

object LocationServicesDisabled : UserLocationResult()

object TimeoutError : UserLocationResult()
