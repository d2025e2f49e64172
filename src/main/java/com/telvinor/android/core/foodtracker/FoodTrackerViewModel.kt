/*
 * Loads one order's details through the shared repository helper and publishes the names of its
 * products; a failed request is posted once as a RequestError event instead.
 */
package com.telvinor.android.core.foodtracker

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.telvinor.android.core.CoroutineContextProvider
import com.telvinor.android.core.RxViewModel
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.repositories.orderdetails.OrderDetailsRepository
import com.telvinor.android.repositories.orderdetails.datasource.OrderDetailsRequestParameters
import com.telvinor.android.repositories.service.RequestError
import com.telvinor.android.util.SingleLiveEvent
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * View model of the food tracker: loads the tracked order's details and gives its product names.
 */
class FoodTrackerViewModel @Inject constructor(
    configRepository: ConfigRepository,
    private val orderDetailsRepository: OrderDetailsRepository,
    dispatchers: CoroutineContextProvider
) : RxViewModel(configRepository, dispatchers) {

    /**
     * Observers see read-only LiveData while the view model writes through mutable; it holds no
     * value until a response with products arrives.
     */
    val products: LiveData<List<String>> = MutableLiveData()
    val requestError = SingleLiveEvent<RequestError>()

    fun init(parameters: OrderDetailsRequestParameters) = launch {
        try {
            // With no success body or no product list nothing is posted and products keeps its
            // earlier value; otherwise the names are posted in the order of the response list.
            getFromRepository(orderDetailsRepository, parameters).successBody?.products
                ?.let { list -> mutable(products).postValue(list.map { it.productName }) }
        } catch (error: RequestError) {
            // Only RequestError is caught here; any other exception passes out of this block.
            requestError.postValue(error)
        }
    }
}
