/*
 * Contract for the personal information screen on top of IRxViewModel: a writable user email,
 * subscription state and country as LiveData, and one-shot SingleLiveEvent outputs for toasts,
 * errors, the client id and login state.
 */
package com.telvinor.android.core.personalinformation

import androidx.lifecycle.LiveData
import com.telvinor.android.core.IRxViewModel
import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.repositories.service.RequestError
import com.telvinor.android.util.SingleLiveEvent

interface IPersonalInformationViewModel : IRxViewModel {
    var userEmail: String
    val checked: LiveData<Boolean>
    val currentCountry: LiveData<Country>
    val toastMessage: SingleLiveEvent<Int>
    val personalInformationError: SingleLiveEvent<RequestError>
    val clientId: SingleLiveEvent<String>
    val isUserLoggedIn: SingleLiveEvent<Boolean>

    fun init(loggedInEmail: String, loggedOffEmail: String)
    fun setSubscription(subscribe: Boolean)
    fun getSubscription()
}
