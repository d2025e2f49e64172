/*
 * Builds the new architecture's repositories and data sources from the application context and a
 * TakeawayConfiguration. Most network-backed repositories take a RequestHelper as a parameter, so
 * one helper from provideRequestHelper can be shared among them. Config loading uses a Fastly
 * helper, the Google repositories share a GooglePlacesDataSource, and the menu also uses its own
 * Retrofit client. Each provide method returns a new object on every call, so keeping single
 * instances is up to the caller. Local storage comes from TakeawayDatabase and
 * LocationHistoryDatabase through their getInstance methods.
 */
package com.telvinor.android.newarch.general.di;

import android.content.Context;

import com.telvinor.android.R;
import com.telvinor.android.core.CoroutineContextProvider;
import com.telvinor.android.repositories.addresses.UserAddressRepository;
import com.telvinor.android.repositories.addresses.datasources.UserAddressRemoteDataSource;
import com.telvinor.android.repositories.cart.CartRepository;
import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper;
import com.telvinor.android.repositories.cleanup.model.TakeawayConfiguration;
import com.telvinor.android.repositories.config.ConfigRemoteDataSource;
import com.telvinor.android.repositories.config.ConfigRepository;
import com.telvinor.android.repositories.config.LegalUrlsRemoteDataSource;
import com.telvinor.android.repositories.config.LegalUrlsRepository;
import com.telvinor.android.repositories.database.TakeawayDatabase;
import com.telvinor.android.repositories.database.searchhistory.LocationHistoryDatabase;
import com.telvinor.android.repositories.featureurls.FeatureUrlsDataSource;
import com.telvinor.android.repositories.featureurls.FeatureUrlsRepository;
import com.telvinor.android.repositories.googleplaces.GeocodeRepository;
import com.telvinor.android.repositories.googleplaces.GoogleAutocompleteRepository;
import com.telvinor.android.repositories.googleplaces.GoogleDetailsRepository;
import com.telvinor.android.repositories.googleplaces.ReverseGeocodeRepository;
import com.telvinor.android.repositories.googleplaces.sources.GooglePlacesDataSource;
import com.telvinor.android.repositories.googleplaces.sources.ReverseGeocodeDataSource;
import com.telvinor.android.repositories.idealbanks.IdealBanksRepository;
import com.telvinor.android.repositories.language.LanguageRepository;
import com.telvinor.android.repositories.locationhistory.LocationHistoryRepository;
import com.telvinor.android.repositories.loyaltypoints.LoyaltyPointsRepository;
import com.telvinor.android.repositories.loyaltypoints.datasources.LoyaltyPointsRemoteDataSource;
import com.telvinor.android.repositories.menu.MenuRepository;
import com.telvinor.android.repositories.menu.datasources.MenuApiDataSource;
import com.telvinor.android.repositories.menu.datasources.MenuRemoteDataSource;
import com.telvinor.android.repositories.order.OrderRepository;
import com.telvinor.android.repositories.orderdetails.OrderDetailsRepository;
import com.telvinor.android.repositories.orderdetails.datasource.OrderDetailsRemoteDataSource;
import com.telvinor.android.repositories.personalinformation.datasources.PersonalInformationDataSource;
import com.telvinor.android.repositories.restaurant.RestaurantListRepository;
import com.telvinor.android.repositories.restaurant.RestaurantRepository;
import com.telvinor.android.repositories.restaurant.datasources.RestaurantListRemoteDataSource;
import com.telvinor.android.repositories.restaurant.datasources.RestaurantRemoteDataSource;
import com.telvinor.android.repositories.service.api.ApiRequestManager;
import com.telvinor.android.repositories.service.fastly.FastlyRequestHelper;
import com.telvinor.android.repositories.service.google.GoogleRequestHelper;
import com.telvinor.android.repositories.userlocation.UserLocationProvider;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Provides the repositories and data sources of the new architecture; the components hold one of
 * each.
 */
public final class AppModule {
  private final Context context;

  private final TakeawayConfiguration configuration;

  public AppModule(Context context, TakeawayConfiguration configuration) {
    // Keeps the application context, not a screen's, since the module is kept for as long as its
    // components.
    this.context = context.getApplicationContext();
    this.configuration = configuration;
  }

  ConfigRepository provideConfigRepository() {
    // Config is fetched through a FastlyRequestHelper built from the configuration and backed by
    // the local TakeawayDatabase.
    return new ConfigRepository(new ConfigRemoteDataSource(new FastlyRequestHelper(configuration)), TakeawayDatabase.Companion.getInstance(context));
  }

  LanguageRepository provideLanguageRepository() {
    // Takes no dependencies.
    return new LanguageRepository();
  }

  RequestHelper provideRequestHelper() {
    // The shared helper for the remote data sources; the methods below take it as a parameter
    // instead of building their own.
    return new RequestHelper(configuration);
  }

  CoroutineContextProvider provideCoroutineContextProvider() {
    // A new provider on every call.
    return new CoroutineContextProvider();
  }

  GooglePlacesDataSource provideGooglePlacesDataSource() {
    // The Google request helper gets nothing from the configuration.
    return new GooglePlacesDataSource(new GoogleRequestHelper());
  }

  FeatureUrlsRepository provideFeatureUrlsRepository(RequestHelper requestHelper) {
    // The data source sends its requests through the shared helper.
    return new FeatureUrlsRepository(new FeatureUrlsDataSource(requestHelper));
  }

  LoyaltyPointsRepository provideLoyaltyPointsRepository(RequestHelper requestHelper) {
    return new LoyaltyPointsRepository(new LoyaltyPointsRemoteDataSource(requestHelper));
  }

  LegalUrlsRepository provideLegalUrlsRepository(RequestHelper requestHelper) {
    return new LegalUrlsRepository(new LegalUrlsRemoteDataSource(requestHelper));
  }

  PersonalInformationDataSource providePersonalInformationDataSource(RequestHelper requestHelper) {
    // Returned as a bare data source, with no repository around it.
    return new PersonalInformationDataSource(requestHelper);
  }

  UserLocationProvider provideUserLocationProvider() {
    // Uses the application context kept by the module.
    return new UserLocationProvider(context);
  }

  ReverseGeocodeRepository provideReverseGeocodeRepository(GooglePlacesDataSource googlePlaces, RequestHelper requestHelper) {
    // Combines the Google places source with a second source that goes through the shared
    // RequestHelper.
    return new ReverseGeocodeRepository(googlePlaces, new ReverseGeocodeDataSource(requestHelper));
  }

  GoogleAutocompleteRepository provideGoogleAutocompleteRepository(GooglePlacesDataSource googlePlaces) {
    // The three Google repositories here can share one GooglePlacesDataSource passed in by the
    // caller.
    return new GoogleAutocompleteRepository(googlePlaces);
  }

  GoogleDetailsRepository provideGoogleDetailsRepository(GooglePlacesDataSource googlePlaces) {
    return new GoogleDetailsRepository(googlePlaces);
  }

  GeocodeRepository provideGeocodeRepository(GooglePlacesDataSource googlePlaces) {
    return new GeocodeRepository(googlePlaces);
  }

  RestaurantListRepository provideRestaurantListRepository(RequestHelper requestHelper) {
    // The list and single-restaurant repositories each get their own remote source over the same
    // helper.
    return new RestaurantListRepository(new RestaurantListRemoteDataSource(requestHelper));
  }

  RestaurantRepository provideRestaurantRepository(RequestHelper requestHelper) {
    return new RestaurantRepository(new RestaurantRemoteDataSource(requestHelper));
  }

  MenuRepository provideMenuRepository(RequestHelper requestHelper) {
    // A Retrofit client for the live menu endpoint, with Gson reading JSON bodies and the RxJava
    // adapter letting ApiRequestManager methods return Rx types; each call builds a new client.
    ApiRequestManager api = new Retrofit.Builder()
        .baseUrl(ApiRequestManager.LIVE_MENU_ENDPOINT_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
        .build()
        .create(ApiRequestManager.class);
    // The menu repository draws on two sources: one through the shared RequestHelper and one
    // through the Retrofit API.
    return new MenuRepository(new MenuRemoteDataSource(requestHelper), new MenuApiDataSource(api));
  }

  CartRepository provideCartRepository() {
    // No dependencies; each call returns a separate cart repository.
    return new CartRepository();
  }

  OrderDetailsRepository provideOrderDetailsRepository(RequestHelper requestHelper) {
    // Order details are fetched through the shared helper.
    return new OrderDetailsRepository(new OrderDetailsRemoteDataSource(requestHelper));
  }

  LocationHistoryRepository provideLocationHistoryRepository() {
    // Location history is read from a local database obtained through getInstance.
    return new LocationHistoryRepository(LocationHistoryDatabase.getInstance(context));
  }

  UserAddressRepository provideUserAddressRepository(RequestHelper requestHelper) {
    return new UserAddressRepository(new UserAddressRemoteDataSource(requestHelper));
  }

  OrderRepository provideOrderRepository(RequestHelper requestHelper) {
    // These two repositories take the helper directly, without a separate data source.
    return new OrderRepository(requestHelper);
  }

  IdealBanksRepository provideIdealBanksRepository(RequestHelper requestHelper) {
    return new IdealBanksRepository(requestHelper);
  }

  String provideGoogleApiKeyFallback() {
    // Read from the app's string resources.
    return context.getString(R.string.google_services_api_key);
  }
}
