/*
 * Defines a view-model contract: callers pass query text to predict or submit, then observe the
 * outcome through the exposed streams for matches, a selected location, a required house number,
 * no result or a request error.
 */
package com.telvinor.android.core.location

import androidx.lifecycle.MutableLiveData
import com.telvinor.android.core.IRxViewModel
import com.telvinor.android.repositories.location.model.INominatim
import com.telvinor.android.repositories.service.RequestError
import com.telvinor.android.util.SingleLiveEvent

interface IAddressSearchViewModel : IRxViewModel {
    val houseNumberRequired: SingleLiveEvent<Unit>
    val autocompleteResult: MutableLiveData<List<INominatim>>
    val selectedLocation: MutableLiveData<INominatim>
    val noResult: SingleLiveEvent<Unit>
    val requestError: MutableLiveData<RequestError>

    fun predict(query: String)
    fun submit(query: String)
}
