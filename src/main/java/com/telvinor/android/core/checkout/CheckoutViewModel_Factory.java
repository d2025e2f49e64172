/*
 * Creates CheckoutViewModel objects for the dependency graph from nine javax.inject providers held
 * in fields. The constructor and the static create method take the same providers in the same
 * order and only store them, so nothing is resolved until get is called. Each get call asks every
 * provider for a value and passes the values in declaration order straight to the
 * CheckoutViewModel constructor. Whether two view models share a repository therefore depends on
 * how those providers were bound.
 */
package com.telvinor.android.core.checkout;

import com.telvinor.android.core.CoroutineContextProvider;
import com.telvinor.android.repositories.addresses.UserAddressRepository;
import com.telvinor.android.repositories.cart.CartRepository;
import com.telvinor.android.repositories.config.ConfigRepository;
import com.telvinor.android.repositories.idealbanks.IdealBanksRepository;
import com.telvinor.android.repositories.menu.MenuRepository;
import com.telvinor.android.repositories.order.OrderRepository;
import com.telvinor.android.repositories.personalinformation.datasources.PersonalInformationDataSource;
import com.telvinor.android.repositories.restaurant.RestaurantRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for CheckoutViewModel, which needs config, menu, cart, restaurant, order, user
 * address, iDEAL bank and personal information sources and dispatchers. The providers are kept and
 * resolved lazily.
 */
public final class CheckoutViewModel_Factory implements Factory<CheckoutViewModel> {
  /**
   * Each provider field is assigned once in the constructor and read only by get, which queries it
   * again on every call instead of caching its result.
   */
  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<MenuRepository> menuRepositoryProvider;

  private final Provider<CartRepository> cartRepositoryProvider;

  private final Provider<RestaurantRepository> restaurantRepositoryProvider;

  private final Provider<OrderRepository> orderRepositoryProvider;

  private final Provider<UserAddressRepository> userAddressRepositoryProvider;

  private final Provider<IdealBanksRepository> idealBanksRepositoryProvider;

  private final Provider<PersonalInformationDataSource> personalInformationDataSourceProvider;

  private final Provider<CoroutineContextProvider> dispatchersProvider;

  /**
   * Stores the providers exactly as passed, with no null checks, so a null provider only shows up
   * as a NullPointerException on the first get.
   */
  public CheckoutViewModel_Factory(Provider<ConfigRepository> configRepositoryProvider,
      Provider<MenuRepository> menuRepositoryProvider,
      Provider<CartRepository> cartRepositoryProvider,
      Provider<RestaurantRepository> restaurantRepositoryProvider,
      Provider<OrderRepository> orderRepositoryProvider,
      Provider<UserAddressRepository> userAddressRepositoryProvider,
      Provider<IdealBanksRepository> idealBanksRepositoryProvider,
      Provider<PersonalInformationDataSource> personalInformationDataSourceProvider,
      Provider<CoroutineContextProvider> dispatchersProvider) {
    this.configRepositoryProvider = configRepositoryProvider;
    this.menuRepositoryProvider = menuRepositoryProvider;
    this.cartRepositoryProvider = cartRepositoryProvider;
    this.restaurantRepositoryProvider = restaurantRepositoryProvider;
    this.orderRepositoryProvider = orderRepositoryProvider;
    this.userAddressRepositoryProvider = userAddressRepositoryProvider;
    this.idealBanksRepositoryProvider = idealBanksRepositoryProvider;
    this.personalInformationDataSourceProvider = personalInformationDataSourceProvider;
    this.dispatchersProvider = dispatchersProvider;
  }

  /**
   * Each call returns a new instance built from fresh provider lookups. Sharing depends on the
   * providers. Keep the arguments in constructor order.
   */
  @Override
  public CheckoutViewModel get() {
    // Java evaluates these provider calls left to right, so the configuration repository is
    // obtained first and the dispatchers last; if one provider throws, the later ones are not
    // called and no view model is built.
    return new CheckoutViewModel(configRepositoryProvider.get(), menuRepositoryProvider.get(), cartRepositoryProvider.get(), restaurantRepositoryProvider.get(), orderRepositoryProvider.get(), userAddressRepositoryProvider.get(), idealBanksRepositoryProvider.get(), personalInformationDataSourceProvider.get(), dispatchersProvider.get());
  }

  /**
   * Static form of the constructor with identical parameters.
   */
  public static CheckoutViewModel_Factory create(
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<MenuRepository> menuRepositoryProvider,
      Provider<CartRepository> cartRepositoryProvider,
      Provider<RestaurantRepository> restaurantRepositoryProvider,
      Provider<OrderRepository> orderRepositoryProvider,
      Provider<UserAddressRepository> userAddressRepositoryProvider,
      Provider<IdealBanksRepository> idealBanksRepositoryProvider,
      Provider<PersonalInformationDataSource> personalInformationDataSourceProvider,
      Provider<CoroutineContextProvider> dispatchersProvider) {
    // Delegates to the constructor, so an instance from create behaves the same as one built
    // directly.
    return new CheckoutViewModel_Factory(configRepositoryProvider, menuRepositoryProvider, cartRepositoryProvider, restaurantRepositoryProvider, orderRepositoryProvider, userAddressRepositoryProvider, idealBanksRepositoryProvider, personalInformationDataSourceProvider, dispatchersProvider);
  }
}
