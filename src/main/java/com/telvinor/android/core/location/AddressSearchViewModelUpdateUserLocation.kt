package com.telvinor.android.core.location

import com.telvinor.android.repositories.location.model.UserLocationNominatim

internal fun AddressSearchViewModel.resetUserLocation() {
    // Clears the user location by setting both fields to null.
    mutable(userLocationNominatim).value = UserLocationNominatim(null, null)
}
