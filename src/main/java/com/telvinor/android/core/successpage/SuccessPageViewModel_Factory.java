/*
 * Makes SuccessPageViewModel instances from providers of configuration, the loyalty points
 * repository and the coroutine context provider. The three providers are kept from the constructor
 * or create and resolved only inside get, which builds one view model per call.
 */
package com.telvinor.android.core.successpage;

import com.telvinor.android.core.CoroutineContextProvider;
import com.telvinor.android.repositories.config.ConfigRepository;
import com.telvinor.android.repositories.loyaltypoints.LoyaltyPointsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SuccessPageViewModel_Factory implements Factory<SuccessPageViewModel> {
  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<LoyaltyPointsRepository> loyaltyPointsRepositoryProvider;

  private final Provider<CoroutineContextProvider> dispatchersProvider;

  public SuccessPageViewModel_Factory(Provider<ConfigRepository> configRepositoryProvider,
      Provider<LoyaltyPointsRepository> loyaltyPointsRepositoryProvider,
      Provider<CoroutineContextProvider> dispatchersProvider) {
    this.configRepositoryProvider = configRepositoryProvider;
    this.loyaltyPointsRepositoryProvider = loyaltyPointsRepositoryProvider;
    this.dispatchersProvider = dispatchersProvider;
  }

  @Override
  public SuccessPageViewModel get() {
    // Each call builds a distinct view model; whether the underlying repositories are shared
    // across calls comes from the providers' bindings, not from this factory.
    return new SuccessPageViewModel(configRepositoryProvider.get(), loyaltyPointsRepositoryProvider.get(), dispatchersProvider.get());
  }

  public static SuccessPageViewModel_Factory create(
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<LoyaltyPointsRepository> loyaltyPointsRepositoryProvider,
      Provider<CoroutineContextProvider> dispatchersProvider) {
    return new SuccessPageViewModel_Factory(configRepositoryProvider, loyaltyPointsRepositoryProvider, dispatchersProvider);
  }
}
