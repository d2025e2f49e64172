/*
 * Supplies AddressSearchViewModel objects through Dagger's Factory interface from eleven
 * providers: configuration, location history, place autocomplete and details, forward and reverse
 * geocoding, saved user addresses, the user's location, language, a fallback key string and
 * coroutine dispatchers. The constructor and create() only store the providers. Each get()
 * resolves all eleven in one pass and builds a new view model, so dependency errors appear at that
 * point rather than at factory creation.
 */
package com.telvinor.android.core.location;

import com.telvinor.android.core.CoroutineContextProvider;
import com.telvinor.android.repositories.addresses.UserAddressRepository;
import com.telvinor.android.repositories.config.ConfigRepository;
import com.telvinor.android.repositories.googleplaces.GeocodeRepository;
import com.telvinor.android.repositories.googleplaces.GoogleAutocompleteRepository;
import com.telvinor.android.repositories.googleplaces.GoogleDetailsRepository;
import com.telvinor.android.repositories.googleplaces.ReverseGeocodeRepository;
import com.telvinor.android.repositories.language.LanguageRepository;
import com.telvinor.android.repositories.locationhistory.LocationHistoryRepository;
import com.telvinor.android.repositories.userlocation.UserLocationProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AddressSearchViewModel_Factory implements Factory<AddressSearchViewModel> {
  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<LocationHistoryRepository> locationHistoryRepositoryProvider;

  private final Provider<GoogleAutocompleteRepository> autocompleteRepositoryProvider;

  private final Provider<GoogleDetailsRepository> detailsRepositoryProvider;

  private final Provider<GeocodeRepository> geocodeRepositoryProvider;

  private final Provider<UserAddressRepository> userAddressRepositoryProvider;

  private final Provider<UserLocationProvider> locationProvider;

  private final Provider<LanguageRepository> languageRepositoryProvider;

  private final Provider<ReverseGeocodeRepository> reverseGeocodeRepositoryProvider;

  /**
   * The only provider of a plain String. Its value type says nothing about its meaning, so what
   * identifies it is its place as the tenth argument, both in get() and in create().
   */
  private final Provider<String> googleApiKeyFallbackProvider;

  private final Provider<CoroutineContextProvider> dispatchersProvider;

  /**
   * Parameters mirror the field list one to one, so adding a dependency means extending this
   * constructor, create() and get() together, at the same position in each.
   */
  public AddressSearchViewModel_Factory(Provider<ConfigRepository> configRepositoryProvider,
      Provider<LocationHistoryRepository> locationHistoryRepositoryProvider,
      Provider<GoogleAutocompleteRepository> autocompleteRepositoryProvider,
      Provider<GoogleDetailsRepository> detailsRepositoryProvider,
      Provider<GeocodeRepository> geocodeRepositoryProvider,
      Provider<UserAddressRepository> userAddressRepositoryProvider,
      Provider<UserLocationProvider> locationProvider,
      Provider<LanguageRepository> languageRepositoryProvider,
      Provider<ReverseGeocodeRepository> reverseGeocodeRepositoryProvider,
      Provider<String> googleApiKeyFallbackProvider,
      Provider<CoroutineContextProvider> dispatchersProvider) {
    // Assignments only; no provider is called here, so building the factory triggers no work in
    // any repository.
    this.configRepositoryProvider = configRepositoryProvider;
    this.locationHistoryRepositoryProvider = locationHistoryRepositoryProvider;
    this.autocompleteRepositoryProvider = autocompleteRepositoryProvider;
    this.detailsRepositoryProvider = detailsRepositoryProvider;
    this.geocodeRepositoryProvider = geocodeRepositoryProvider;
    this.userAddressRepositoryProvider = userAddressRepositoryProvider;
    this.locationProvider = locationProvider;
    this.languageRepositoryProvider = languageRepositoryProvider;
    this.reverseGeocodeRepositoryProvider = reverseGeocodeRepositoryProvider;
    this.googleApiKeyFallbackProvider = googleApiKeyFallbackProvider;
    this.dispatchersProvider = dispatchersProvider;
  }

  @Override
  public AddressSearchViewModel get() {
    // Each call resolves every provider once, in field order, and returns a new view model.
    // Repeated calls create separate instances that share dependencies only where a provider hands
    // back the same object.
    return new AddressSearchViewModel(configRepositoryProvider.get(), locationHistoryRepositoryProvider.get(), autocompleteRepositoryProvider.get(), detailsRepositoryProvider.get(), geocodeRepositoryProvider.get(), userAddressRepositoryProvider.get(), locationProvider.get(), languageRepositoryProvider.get(), reverseGeocodeRepositoryProvider.get(), googleApiKeyFallbackProvider.get(), dispatchersProvider.get());
  }

  /**
   * Equivalent to the constructor with identical argument order, for callers that want a static
   * entry point.
   */
  public static AddressSearchViewModel_Factory create(
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<LocationHistoryRepository> locationHistoryRepositoryProvider,
      Provider<GoogleAutocompleteRepository> autocompleteRepositoryProvider,
      Provider<GoogleDetailsRepository> detailsRepositoryProvider,
      Provider<GeocodeRepository> geocodeRepositoryProvider,
      Provider<UserAddressRepository> userAddressRepositoryProvider,
      Provider<UserLocationProvider> locationProvider,
      Provider<LanguageRepository> languageRepositoryProvider,
      Provider<ReverseGeocodeRepository> reverseGeocodeRepositoryProvider,
      Provider<String> googleApiKeyFallbackProvider,
      Provider<CoroutineContextProvider> dispatchersProvider) {
    return new AddressSearchViewModel_Factory(configRepositoryProvider, locationHistoryRepositoryProvider, autocompleteRepositoryProvider, detailsRepositoryProvider, geocodeRepositoryProvider, userAddressRepositoryProvider, locationProvider, languageRepositoryProvider, reverseGeocodeRepositoryProvider, googleApiKeyFallbackProvider, dispatchersProvider);
  }
}
