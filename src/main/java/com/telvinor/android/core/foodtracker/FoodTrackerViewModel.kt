package com.telvinor.android.core.foodtracker

import com.telvinor.android.core.CoroutineContextProvider
import com.telvinor.android.core.RxViewModel
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.repositories.orderdetails.OrderDetailsRepository
import javax.inject.Inject

/**
 * View model of the food tracker; it loads the configuration like every RxViewModel.
 */
class FoodTrackerViewModel @Inject constructor(
    configRepository: ConfigRepository,
    orderDetailsRepository: OrderDetailsRepository,
    dispatchers: CoroutineContextProvider
) : RxViewModel(configRepository, dispatchers)
