/*
 * Parses a RequestError with RequestErrorParser and stores the result in the view model's
 * requestError value.
 */
package com.telvinor.android.core.location

import com.telvinor.android.repositories.service.RequestError
import com.telvinor.android.repositories.service.requests.RequestErrorParser

private fun publishRequestError(model: AddressSearchViewModel, e: RequestError) {
    val requestError = RequestErrorParser.parse(e)
    model.requestError.value = requestError
}
