/*
 * Supplies MenuViewModel objects via Dagger's Factory interface from configuration, menu, cart,
 * restaurant list and dispatcher providers. The constructor and create() just keep the providers,
 * and get() asks each for a value and constructs a new view model, so lookups happen per call, not
 * when the factory is created.
 */
package com.telvinor.android.core.menu;

import com.telvinor.android.core.CoroutineContextProvider;
import com.telvinor.android.repositories.cart.CartRepository;
import com.telvinor.android.repositories.config.ConfigRepository;
import com.telvinor.android.repositories.menu.MenuRepository;
import com.telvinor.android.repositories.restaurant.RestaurantListRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MenuViewModel_Factory implements Factory<MenuViewModel> {
  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<MenuRepository> menuRepositoryProvider;

  /**
   * Resolved again on every get(), so whether separate menu view models see one cart object
   * depends on how this provider is bound.
   */
  private final Provider<CartRepository> cartRepositoryProvider;

  private final Provider<RestaurantListRepository> restaurantListRepositoryProvider;

  private final Provider<CoroutineContextProvider> dispatchersProvider;

  public MenuViewModel_Factory(Provider<ConfigRepository> configRepositoryProvider,
      Provider<MenuRepository> menuRepositoryProvider,
      Provider<CartRepository> cartRepositoryProvider,
      Provider<RestaurantListRepository> restaurantListRepositoryProvider,
      Provider<CoroutineContextProvider> dispatchersProvider) {
    // Stored without null checks, so a missing provider fails only when get() runs.
    this.configRepositoryProvider = configRepositoryProvider;
    this.menuRepositoryProvider = menuRepositoryProvider;
    this.cartRepositoryProvider = cartRepositoryProvider;
    this.restaurantListRepositoryProvider = restaurantListRepositoryProvider;
    this.dispatchersProvider = dispatchersProvider;
  }

  @Override
  public MenuViewModel get() {
    // Returns a distinct view model per call, with the five values passed in field order.
    return new MenuViewModel(configRepositoryProvider.get(), menuRepositoryProvider.get(), cartRepositoryProvider.get(), restaurantListRepositoryProvider.get(), dispatchersProvider.get());
  }

  public static MenuViewModel_Factory create(Provider<ConfigRepository> configRepositoryProvider,
      Provider<MenuRepository> menuRepositoryProvider,
      Provider<CartRepository> cartRepositoryProvider,
      Provider<RestaurantListRepository> restaurantListRepositoryProvider,
      Provider<CoroutineContextProvider> dispatchersProvider) {
    // Same as the constructor, with the same argument order.
    return new MenuViewModel_Factory(configRepositoryProvider, menuRepositoryProvider, cartRepositoryProvider, restaurantListRepositoryProvider, dispatchersProvider);
  }
}
