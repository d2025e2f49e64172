/*
 * Produces SplashViewModel instances that combine configuration, a user location provider, a
 * reverse geocoding repository, the restaurant list repository and a coroutine context provider.
 * The factory holds only javax.inject providers, set once through the constructor or create. It
 * resolves them each time get is called and hands the five results straight to the view model's
 * constructor in a fixed order.
 */
package com.telvinor.android.core.splash;

import com.telvinor.android.core.CoroutineContextProvider;
import com.telvinor.android.repositories.config.ConfigRepository;
import com.telvinor.android.repositories.googleplaces.ReverseGeocodeRepository;
import com.telvinor.android.repositories.restaurant.RestaurantListRepository;
import com.telvinor.android.repositories.userlocation.UserLocationProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SplashViewModel_Factory implements Factory<SplashViewModel> {
  private final Provider<ConfigRepository> configRepositoryProvider;

  /**
   * Wraps a UserLocationProvider, so calling get on this field yields the location source object
   * that is handed to the view model, not a location value.
   */
  private final Provider<UserLocationProvider> locationProvider;

  private final Provider<ReverseGeocodeRepository> reverseGeocodeRepositoryProvider;

  private final Provider<RestaurantListRepository> restaurantListRepositoryProvider;

  private final Provider<CoroutineContextProvider> dispatchersProvider;

  public SplashViewModel_Factory(Provider<ConfigRepository> configRepositoryProvider,
      Provider<UserLocationProvider> locationProvider,
      Provider<ReverseGeocodeRepository> reverseGeocodeRepositoryProvider,
      Provider<RestaurantListRepository> restaurantListRepositoryProvider,
      Provider<CoroutineContextProvider> dispatchersProvider) {
    this.configRepositoryProvider = configRepositoryProvider;
    this.locationProvider = locationProvider;
    this.reverseGeocodeRepositoryProvider = reverseGeocodeRepositoryProvider;
    this.restaurantListRepositoryProvider = restaurantListRepositoryProvider;
    this.dispatchersProvider = dispatchersProvider;
  }

  @Override
  public SplashViewModel get() {
    // Java evaluates the arguments left to right before the constructor runs, so if one provider
    // throws, the providers after it are never called.
    return new SplashViewModel(configRepositoryProvider.get(), locationProvider.get(), reverseGeocodeRepositoryProvider.get(), restaurantListRepositoryProvider.get(), dispatchersProvider.get());
  }

  public static SplashViewModel_Factory create(
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<UserLocationProvider> locationProvider,
      Provider<ReverseGeocodeRepository> reverseGeocodeRepositoryProvider,
      Provider<RestaurantListRepository> restaurantListRepositoryProvider,
      Provider<CoroutineContextProvider> dispatchersProvider) {
    return new SplashViewModel_Factory(configRepositoryProvider, locationProvider, reverseGeocodeRepositoryProvider, restaurantListRepositoryProvider, dispatchersProvider);
  }
}
