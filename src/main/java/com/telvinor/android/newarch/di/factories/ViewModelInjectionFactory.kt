/*
 * Creates view models from a map of providers keyed by view model class, as supplied through
 * injection.
 */
package com.telvinor.android.newarch.di.factories

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import javax.inject.Provider

/**
 * Makes each view model through the provider registered for its class.
 */
class ViewModelInjectionFactory @Inject constructor(
    private val creators: Map<Class<out ViewModel>, Provider<out ViewModel>>
) : ViewModelProvider.Factory {

    /**
     * Looks up the exact class; an unregistered class throws IllegalArgumentException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        creators[modelClass]?.get() as T? ?: throw IllegalArgumentException("No view model provider for $modelClass")
}
