/*
 * Fetches autocomplete predictions through the view model's repository, wraps each as
 * AutocompleteNominatim, and publishes the list into the given LiveData on the main dispatcher.
 */
package com.telvinor.android.core.location

import androidx.lifecycle.MutableLiveData

import com.telvinor.android.repositories.googleplaces.model.AutocompleteParams
import com.telvinor.android.repositories.location.model.AutocompleteNominatim

import kotlinx.coroutines.withContext

private suspend fun loadAutocompleteSuggestions(
    model: AddressSearchViewModel,
    params: AutocompleteParams,
    data: MutableLiveData<List<AutocompleteNominatim>?>,
    query: String,
) {
    val result = model.autocompleteRepository.get(params)
    withContext(model.dispatchers.main) {
        // Posts null rather than an empty list when the response has no success body or its
        // predictions are null.
        data.postValue(
            result.successBody?.let { it ->
                it.predictions?.map { AutocompleteNominatim(it) }
            },
        )
    }
}
