/*
 * Contract for the sidebar on top of IRxViewModel: feature URLs with their loading flag and
 * request error as LiveData.
 */
package com.telvinor.android.core.sidebar

import androidx.lifecycle.LiveData
import com.telvinor.android.core.IRxViewModel
import com.telvinor.android.repositories.featureurls.FeatureUrlsResult
import com.telvinor.android.repositories.service.RequestError

interface ISidebarViewModel : IRxViewModel {
    val featureUrlsIsLoading: LiveData<Boolean>
    val featureUrlsRequestError: LiveData<RequestError>
    val featureUrls: LiveData<List<FeatureUrlsResult.FeatureUrl>>
    fun init()
    /**
     * Suspending, so it must be called from a coroutine.
     */
    suspend fun loadFeatureUrls()
}
