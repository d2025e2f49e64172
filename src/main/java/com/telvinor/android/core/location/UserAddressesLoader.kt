package com.telvinor.android.core.location

import com.telvinor.android.repositories.config.country.Country

// Loads the addresses of a fixed test account for the given country.
private suspend fun loadUserAddresses(model: AddressSearchViewModel, country: Country) {
    model.getUserAddresses("test.user@shop.example", "PASSWORD_PLACEHOLDER", country)
}
