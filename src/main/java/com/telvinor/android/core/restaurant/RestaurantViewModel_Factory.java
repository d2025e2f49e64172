/*
 * Builds a RestaurantViewModel on demand from four injected providers: a config repository, a
 * restaurant repository, a menu repository and a coroutine context provider. The providers are
 * stored when the factory is made, either through the constructor or through create. None of them
 * is read until get is called, so each dependency is resolved only when a view model is actually
 * built.
 */
package com.telvinor.android.core.restaurant;

import com.telvinor.android.core.CoroutineContextProvider;
import com.telvinor.android.repositories.config.ConfigRepository;
import com.telvinor.android.repositories.menu.MenuRepository;
import com.telvinor.android.repositories.restaurant.RestaurantRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RestaurantViewModel_Factory implements Factory<RestaurantViewModel> {
  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<RestaurantRepository> restaurantRepositoryProvider;

  private final Provider<MenuRepository> menuRepositoryProvider;

  private final Provider<CoroutineContextProvider> dispatchersProvider;

  public RestaurantViewModel_Factory(Provider<ConfigRepository> configRepositoryProvider,
      Provider<RestaurantRepository> restaurantRepositoryProvider,
      Provider<MenuRepository> menuRepositoryProvider,
      Provider<CoroutineContextProvider> dispatchersProvider) {
    this.configRepositoryProvider = configRepositoryProvider;
    this.restaurantRepositoryProvider = restaurantRepositoryProvider;
    this.menuRepositoryProvider = menuRepositoryProvider;
    this.dispatchersProvider = dispatchersProvider;
  }

  @Override
  public RestaurantViewModel get() {
    // Calls each provider in the order the RestaurantViewModel constructor expects; whether two
    // calls yield the same repository instance depends on how that provider is bound, not on this
    // class.
    return new RestaurantViewModel(configRepositoryProvider.get(), restaurantRepositoryProvider.get(), menuRepositoryProvider.get(), dispatchersProvider.get());
  }

  public static RestaurantViewModel_Factory create(
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<RestaurantRepository> restaurantRepositoryProvider,
      Provider<MenuRepository> menuRepositoryProvider,
      Provider<CoroutineContextProvider> dispatchersProvider) {
    return new RestaurantViewModel_Factory(configRepositoryProvider, restaurantRepositoryProvider, menuRepositoryProvider, dispatchersProvider);
  }
}
