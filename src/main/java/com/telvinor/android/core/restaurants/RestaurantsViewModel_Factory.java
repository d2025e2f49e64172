/*
 * Supplies RestaurantsViewModel instances from three injected providers: configuration, the
 * restaurant list repository and the coroutine context provider. The constructor and the static
 * create both just keep the providers, and no dependency is fetched until get runs.
 */
package com.telvinor.android.core.restaurants;

import com.telvinor.android.core.CoroutineContextProvider;
import com.telvinor.android.repositories.config.ConfigRepository;
import com.telvinor.android.repositories.restaurant.RestaurantListRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RestaurantsViewModel_Factory implements Factory<RestaurantsViewModel> {
  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<RestaurantListRepository> restaurantListRepositoryProvider;

  private final Provider<CoroutineContextProvider> dispatchersProvider;

  public RestaurantsViewModel_Factory(Provider<ConfigRepository> configRepositoryProvider,
      Provider<RestaurantListRepository> restaurantListRepositoryProvider,
      Provider<CoroutineContextProvider> dispatchersProvider) {
    this.configRepositoryProvider = configRepositoryProvider;
    this.restaurantListRepositoryProvider = restaurantListRepositoryProvider;
    this.dispatchersProvider = dispatchersProvider;
  }

  @Override
  public RestaurantsViewModel get() {
    // Each get call asks every provider again and builds a new view model, so this factory caches
    // nothing itself. The arguments go in the order config, list repository, then dispatchers.
    return new RestaurantsViewModel(configRepositoryProvider.get(), restaurantListRepositoryProvider.get(), dispatchersProvider.get());
  }

  public static RestaurantsViewModel_Factory create(
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<RestaurantListRepository> restaurantListRepositoryProvider,
      Provider<CoroutineContextProvider> dispatchersProvider) {
    return new RestaurantsViewModel_Factory(configRepositoryProvider, restaurantListRepositoryProvider, dispatchersProvider);
  }
}
