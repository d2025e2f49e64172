/*
 * Supplies FoodTrackerViewModel objects for Dagger's Factory interface: create() or the
 * constructor records three providers, and get() resolves all three and constructs a new view
 * model from them.
 */
package com.telvinor.android.core.foodtracker;

import com.telvinor.android.core.CoroutineContextProvider;
import com.telvinor.android.repositories.config.ConfigRepository;
import com.telvinor.android.repositories.orderdetails.OrderDetailsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FoodTrackerViewModel_Factory implements Factory<FoodTrackerViewModel> {
  /**
   * Kept as a provider so configuration is looked up on each get() call, not when the factory is
   * built.
   */
  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<OrderDetailsRepository> orderDetailsRepositoryProvider;

  private final Provider<CoroutineContextProvider> dispatchersProvider;

  public FoodTrackerViewModel_Factory(Provider<ConfigRepository> configRepositoryProvider,
      Provider<OrderDetailsRepository> orderDetailsRepositoryProvider,
      Provider<CoroutineContextProvider> dispatchersProvider) {
    this.configRepositoryProvider = configRepositoryProvider;
    this.orderDetailsRepositoryProvider = orderDetailsRepositoryProvider;
    this.dispatchersProvider = dispatchersProvider;
  }

  @Override
  public FoodTrackerViewModel get() {
    // No caching happens here, so two get() calls yield two view models, though they may share
    // dependencies if a provider returns the same object.
    return new FoodTrackerViewModel(configRepositoryProvider.get(), orderDetailsRepositoryProvider.get(), dispatchersProvider.get());
  }

  public static FoodTrackerViewModel_Factory create(
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<OrderDetailsRepository> orderDetailsRepositoryProvider,
      Provider<CoroutineContextProvider> dispatchersProvider) {
    // Plain wrapper over the constructor with identical argument order.
    return new FoodTrackerViewModel_Factory(configRepositoryProvider, orderDetailsRepositoryProvider, dispatchersProvider);
  }
}
