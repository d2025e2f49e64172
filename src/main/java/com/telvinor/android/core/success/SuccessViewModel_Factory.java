/*
 * Assembles SuccessViewModel instances from five injected providers: configuration, restaurant,
 * menu and cart repositories, and the coroutine context provider. The constructor and create only
 * record the providers. get is the single place they are read, and it builds a new view model on
 * every call from the values each provider returns at that time.
 */
package com.telvinor.android.core.success;

import com.telvinor.android.core.CoroutineContextProvider;
import com.telvinor.android.repositories.cart.CartRepository;
import com.telvinor.android.repositories.config.ConfigRepository;
import com.telvinor.android.repositories.menu.MenuRepository;
import com.telvinor.android.repositories.restaurant.RestaurantRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SuccessViewModel_Factory implements Factory<SuccessViewModel> {
  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<RestaurantRepository> restaurantRepositoryProvider;

  private final Provider<MenuRepository> menuRepositoryProvider;

  /**
   * The cart repository is the one dependency here beyond the config, restaurant, menu and
   * dispatchers set used by the restaurant view model factory.
   */
  private final Provider<CartRepository> cartRepositoryProvider;

  private final Provider<CoroutineContextProvider> dispatchersProvider;

  public SuccessViewModel_Factory(Provider<ConfigRepository> configRepositoryProvider,
      Provider<RestaurantRepository> restaurantRepositoryProvider,
      Provider<MenuRepository> menuRepositoryProvider,
      Provider<CartRepository> cartRepositoryProvider,
      Provider<CoroutineContextProvider> dispatchersProvider) {
    this.configRepositoryProvider = configRepositoryProvider;
    this.restaurantRepositoryProvider = restaurantRepositoryProvider;
    this.menuRepositoryProvider = menuRepositoryProvider;
    this.cartRepositoryProvider = cartRepositoryProvider;
    this.dispatchersProvider = dispatchersProvider;
  }

  @Override
  public SuccessViewModel get() {
    // The argument order is config, restaurant, menu, cart, dispatchers, matching the
    // SuccessViewModel constructor. A provider that throws ends the call before the view model
    // exists.
    return new SuccessViewModel(configRepositoryProvider.get(), restaurantRepositoryProvider.get(), menuRepositoryProvider.get(), cartRepositoryProvider.get(), dispatchersProvider.get());
  }

  public static SuccessViewModel_Factory create(
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<RestaurantRepository> restaurantRepositoryProvider,
      Provider<MenuRepository> menuRepositoryProvider,
      Provider<CartRepository> cartRepositoryProvider,
      Provider<CoroutineContextProvider> dispatchersProvider) {
    return new SuccessViewModel_Factory(configRepositoryProvider, restaurantRepositoryProvider, menuRepositoryProvider, cartRepositoryProvider, dispatchersProvider);
  }
}
