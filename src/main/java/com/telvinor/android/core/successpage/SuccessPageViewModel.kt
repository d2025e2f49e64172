package com.telvinor.android.core.successpage

import com.telvinor.android.core.CoroutineContextProvider
import com.telvinor.android.core.RxViewModel
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.repositories.loyaltypoints.LoyaltyPointsRepository
import javax.inject.Inject

/**
 * View model of the order success page; it loads the configuration like every RxViewModel.
 */
class SuccessPageViewModel @Inject constructor(
    configRepository: ConfigRepository,
    loyaltyPointsRepository: LoyaltyPointsRepository,
    dispatchers: CoroutineContextProvider
) : RxViewModel(configRepository, dispatchers)
