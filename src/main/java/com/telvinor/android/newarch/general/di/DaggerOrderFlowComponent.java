/*
 * Wires the order-flow screens. The constructor makes providers for the repositories from the
 * AppModule, takes the config and language repositories from a BridgeComponent, and registers a
 * factory for each of thirteen view model classes in one map. Six inject methods hand a screen a
 * new ViewModelInjectionFactory over that map. inject(AdditionsActivity) instead sets the menu and
 * cart repositories directly, from the same scoped providers the view model factories use, so both
 * sides share those instances. A BridgeComponent must be built first and given to the builder
 * together with the AppModule.
 */
package com.telvinor.android.newarch.general.di;

import androidx.lifecycle.ViewModel;

import com.telvinor.android.activity.sidebar.RedesignedSidebar;
import com.telvinor.android.core.CoroutineContextProvider;
import com.telvinor.android.core.checkout.CheckoutViewModel;
import com.telvinor.android.core.checkout.CheckoutViewModel_Factory;
import com.telvinor.android.core.contactform.ContactFormViewModel;
import com.telvinor.android.core.contactform.ContactFormViewModel_Factory;
import com.telvinor.android.core.foodtracker.FoodTrackerViewModel;
import com.telvinor.android.core.foodtracker.FoodTrackerViewModel_Factory;
import com.telvinor.android.core.legal.LegalViewModel;
import com.telvinor.android.core.legal.LegalViewModel_Factory;
import com.telvinor.android.core.location.AddressSearchViewModel;
import com.telvinor.android.core.location.AddressSearchViewModel_Factory;
import com.telvinor.android.core.menu.MenuViewModel;
import com.telvinor.android.core.menu.MenuViewModel_Factory;
import com.telvinor.android.core.personalinformation.PersonalInformationViewModel;
import com.telvinor.android.core.personalinformation.PersonalInformationViewModel_Factory;
import com.telvinor.android.core.restaurant.RestaurantViewModel;
import com.telvinor.android.core.restaurant.RestaurantViewModel_Factory;
import com.telvinor.android.core.restaurants.RestaurantsViewModel;
import com.telvinor.android.core.restaurants.RestaurantsViewModel_Factory;
import com.telvinor.android.core.sidebar.SidebarViewModel;
import com.telvinor.android.core.sidebar.SidebarViewModel_Factory;
import com.telvinor.android.core.splash.SplashViewModel;
import com.telvinor.android.core.splash.SplashViewModel_Factory;
import com.telvinor.android.core.success.SuccessViewModel;
import com.telvinor.android.core.success.SuccessViewModel_Factory;
import com.telvinor.android.core.successpage.SuccessPageViewModel;
import com.telvinor.android.core.successpage.SuccessPageViewModel_Factory;
import com.telvinor.android.newarch.additions.AdditionsActivity;
import com.telvinor.android.newarch.di.factories.ViewModelInjectionFactory;
import com.telvinor.android.newarch.foodtracker.FoodTrackerActivity;
import com.telvinor.android.newarch.restaurant.reviews.ReviewsFragment;
import com.telvinor.android.newarch.personalinformation.PersonalInformationActivity;
import com.telvinor.android.newarch.sidemenu.LegalInfoActivity;
import com.telvinor.android.newarch.splash.SplashActivity;
import com.telvinor.android.repositories.addresses.UserAddressRepository;
import com.telvinor.android.repositories.cart.CartRepository;
import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper;
import com.telvinor.android.repositories.config.ConfigRepository;
import com.telvinor.android.repositories.config.LegalUrlsRepository;
import com.telvinor.android.repositories.featureurls.FeatureUrlsRepository;
import com.telvinor.android.repositories.googleplaces.GeocodeRepository;
import com.telvinor.android.repositories.googleplaces.GoogleAutocompleteRepository;
import com.telvinor.android.repositories.googleplaces.GoogleDetailsRepository;
import com.telvinor.android.repositories.googleplaces.ReverseGeocodeRepository;
import com.telvinor.android.repositories.googleplaces.sources.GooglePlacesDataSource;
import com.telvinor.android.repositories.idealbanks.IdealBanksRepository;
import com.telvinor.android.repositories.language.LanguageRepository;
import com.telvinor.android.repositories.locationhistory.LocationHistoryRepository;
import com.telvinor.android.repositories.loyaltypoints.LoyaltyPointsRepository;
import com.telvinor.android.repositories.menu.MenuRepository;
import com.telvinor.android.repositories.order.OrderRepository;
import com.telvinor.android.repositories.orderdetails.OrderDetailsRepository;
import com.telvinor.android.repositories.personalinformation.datasources.PersonalInformationDataSource;
import com.telvinor.android.repositories.restaurant.RestaurantListRepository;
import com.telvinor.android.repositories.restaurant.RestaurantRepository;
import com.telvinor.android.repositories.userlocation.UserLocationProvider;

import dagger.internal.DoubleCheck;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

public final class DaggerOrderFlowComponent implements OrderFlowComponent {
  /**
   * Maps each view model class to the provider that builds it; the same map is handed to every
   * ViewModelInjectionFactory this component creates.
   */
  private final Map<Class<? extends ViewModel>, Provider<? extends ViewModel>> viewModelProviders;

  /**
   * Kept as fields, unlike the other providers, because inject(AdditionsActivity) reads them after
   * construction.
   */
  private final Provider<MenuRepository> menuRepositoryProvider;

  private final Provider<CartRepository> cartRepositoryProvider;

  private DaggerOrderFlowComponent(AppModule appModule, BridgeComponent bridgeComponent) {
    // Plain method references, not DoubleCheck: each get() asks the BridgeComponent, and with a
    // DaggerBridgeComponent its own scoped providers return the same objects the legacy bridges
    // received.
    Provider<ConfigRepository> configRepositoryProvider = bridgeComponent::configRepository;
    Provider<LanguageRepository> languageRepositoryProvider = bridgeComponent::languageRepository;
    // A DoubleCheck-wrapped provider calls its module method at most once per component and hands
    // that result to every factory that depends on it.
    Provider<CoroutineContextProvider> dispatchersProvider = DoubleCheck.provider(appModule::provideCoroutineContextProvider);
    // RequestHelper is shared by most network repositories below; their lambdas call
    // requestHelperProvider.get() only when they are first requested themselves, so creation
    // follows demand, not the order of these lines.
    Provider<RequestHelper> requestHelperProvider = DoubleCheck.provider(appModule::provideRequestHelper);
    // Shared by the four place repositories below, so all of them work on one data source
    // instance.
    Provider<GooglePlacesDataSource> googlePlacesDataSourceProvider = DoubleCheck.provider(appModule::provideGooglePlacesDataSource);
    Provider<FeatureUrlsRepository> featureUrlsRepositoryProvider = DoubleCheck.provider(() -> appModule.provideFeatureUrlsRepository(requestHelperProvider.get()));
    Provider<LoyaltyPointsRepository> loyaltyPointsRepositoryProvider = DoubleCheck.provider(() -> appModule.provideLoyaltyPointsRepository(requestHelperProvider.get()));
    Provider<LegalUrlsRepository> legalUrlsRepositoryProvider = DoubleCheck.provider(() -> appModule.provideLegalUrlsRepository(requestHelperProvider.get()));
    Provider<PersonalInformationDataSource> personalInformationDataSourceProvider = DoubleCheck.provider(() -> appModule.providePersonalInformationDataSource(requestHelperProvider.get()));
    Provider<UserLocationProvider> userLocationProvider = DoubleCheck.provider(appModule::provideUserLocationProvider);
    // Reverse geocoding needs both the places data source and the request helper, unlike the other
    // three place repositories, which take only the data source.
    Provider<ReverseGeocodeRepository> reverseGeocodeRepositoryProvider = DoubleCheck.provider(() -> appModule.provideReverseGeocodeRepository(googlePlacesDataSourceProvider.get(), requestHelperProvider.get()));
    Provider<GoogleAutocompleteRepository> autocompleteRepositoryProvider = DoubleCheck.provider(() -> appModule.provideGoogleAutocompleteRepository(googlePlacesDataSourceProvider.get()));
    Provider<GoogleDetailsRepository> detailsRepositoryProvider = DoubleCheck.provider(() -> appModule.provideGoogleDetailsRepository(googlePlacesDataSourceProvider.get()));
    Provider<GeocodeRepository> geocodeRepositoryProvider = DoubleCheck.provider(() -> appModule.provideGeocodeRepository(googlePlacesDataSourceProvider.get()));
    Provider<RestaurantListRepository> restaurantListRepositoryProvider = DoubleCheck.provider(() -> appModule.provideRestaurantListRepository(requestHelperProvider.get()));
    Provider<RestaurantRepository> restaurantRepositoryProvider = DoubleCheck.provider(() -> appModule.provideRestaurantRepository(requestHelperProvider.get()));
    // Assigned to a field so the same scoped instance serves both the view model factories below
    // and inject(AdditionsActivity).
    this.menuRepositoryProvider = DoubleCheck.provider(() -> appModule.provideMenuRepository(requestHelperProvider.get()));
    this.cartRepositoryProvider = DoubleCheck.provider(appModule::provideCartRepository);
    Provider<OrderDetailsRepository> orderDetailsRepositoryProvider = DoubleCheck.provider(() -> appModule.provideOrderDetailsRepository(requestHelperProvider.get()));
    Provider<LocationHistoryRepository> locationHistoryRepositoryProvider = DoubleCheck.provider(appModule::provideLocationHistoryRepository);
    Provider<UserAddressRepository> userAddressRepositoryProvider = DoubleCheck.provider(() -> appModule.provideUserAddressRepository(requestHelperProvider.get()));
    Provider<OrderRepository> orderRepositoryProvider = DoubleCheck.provider(() -> appModule.provideOrderRepository(requestHelperProvider.get()));
    Provider<IdealBanksRepository> idealBanksRepositoryProvider = DoubleCheck.provider(() -> appModule.provideIdealBanksRepository(requestHelperProvider.get()));
    // Not wrapped in DoubleCheck, so provideGoogleApiKeyFallback is called again on every get().
    Provider<String> googleApiKeyFallbackProvider = appModule::provideGoogleApiKeyFallback;
    // The capacity of 13 matches the thirteen put calls. No line of this constructor calls get();
    // the factories receive providers, so a repository is made only when something first asks for
    // it. Every factory takes the config repository first and the dispatchers provider last.
    // AddressSearchViewModel takes the most providers, eleven, including the uncached API key
    // fallback.
    this.viewModelProviders = MapBuilder.<Class<? extends ViewModel>, Provider<? extends ViewModel>>newMapBuilder(13)
        .put(SplashViewModel.class, SplashViewModel_Factory.create(configRepositoryProvider, userLocationProvider, reverseGeocodeRepositoryProvider, restaurantListRepositoryProvider, dispatchersProvider))
        .put(SidebarViewModel.class, SidebarViewModel_Factory.create(configRepositoryProvider, featureUrlsRepositoryProvider, languageRepositoryProvider, loyaltyPointsRepositoryProvider, dispatchersProvider))
        .put(LegalViewModel.class, LegalViewModel_Factory.create(configRepositoryProvider, legalUrlsRepositoryProvider, languageRepositoryProvider, dispatchersProvider))
        .put(PersonalInformationViewModel.class, PersonalInformationViewModel_Factory.create(configRepositoryProvider, personalInformationDataSourceProvider, languageRepositoryProvider, dispatchersProvider))
        .put(ContactFormViewModel.class, ContactFormViewModel_Factory.create(configRepositoryProvider, personalInformationDataSourceProvider, languageRepositoryProvider, dispatchersProvider))
        .put(RestaurantsViewModel.class, RestaurantsViewModel_Factory.create(configRepositoryProvider, restaurantListRepositoryProvider, dispatchersProvider))
        .put(RestaurantViewModel.class, RestaurantViewModel_Factory.create(configRepositoryProvider, restaurantRepositoryProvider, menuRepositoryProvider, dispatchersProvider))
        .put(MenuViewModel.class, MenuViewModel_Factory.create(configRepositoryProvider, menuRepositoryProvider, cartRepositoryProvider, restaurantListRepositoryProvider, dispatchersProvider))
        .put(SuccessViewModel.class, SuccessViewModel_Factory.create(configRepositoryProvider, restaurantRepositoryProvider, menuRepositoryProvider, cartRepositoryProvider, dispatchersProvider))
        .put(SuccessPageViewModel.class, SuccessPageViewModel_Factory.create(configRepositoryProvider, loyaltyPointsRepositoryProvider, dispatchersProvider))
        .put(FoodTrackerViewModel.class, FoodTrackerViewModel_Factory.create(configRepositoryProvider, orderDetailsRepositoryProvider, dispatchersProvider))
        .put(AddressSearchViewModel.class, AddressSearchViewModel_Factory.create(configRepositoryProvider, locationHistoryRepositoryProvider, autocompleteRepositoryProvider, detailsRepositoryProvider, geocodeRepositoryProvider, userAddressRepositoryProvider, userLocationProvider, languageRepositoryProvider, reverseGeocodeRepositoryProvider, googleApiKeyFallbackProvider, dispatchersProvider))
        .put(CheckoutViewModel.class, CheckoutViewModel_Factory.create(configRepositoryProvider, menuRepositoryProvider, cartRepositoryProvider, restaurantRepositoryProvider, orderRepositoryProvider, userAddressRepositoryProvider, idealBanksRepositoryProvider, personalInformationDataSourceProvider, dispatchersProvider))
        .build();
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * A new factory object per call, but all of them wrap the same map, so view models made through
   * any of them share this component's scoped repositories.
   */
  private ViewModelInjectionFactory getViewModelInjectionFactory() {
    return new ViewModelInjectionFactory(viewModelProviders);
  }

  /**
   * Only the factory is set here; the screen then creates its view models through it, as
   * PersonalInformationActivity and LegalInfoActivity do in onCreate.
   */
  @Override
  public void inject(RedesignedSidebar sidebar) {
    sidebar.setFactory(getViewModelInjectionFactory());
  }

  @Override
  public void inject(ReviewsFragment fragment) {
    fragment.setFactory(getViewModelInjectionFactory());
  }

  @Override
  public void inject(SplashActivity activity) {
    activity.setFactory(getViewModelInjectionFactory());
  }

  /**
   * PersonalInformationActivity calls this in onCreate before its lazy viewModel is first read;
   * reading it earlier would hit the uninitialised lateinit factory and throw.
   */
  @Override
  public void inject(PersonalInformationActivity activity) {
    activity.setFactory(getViewModelInjectionFactory());
  }

  @Override
  public void inject(LegalInfoActivity activity) {
    // LegalInfoActivity follows the same order: inject first, then its lazy viewModel is read.
    activity.setFactory(getViewModelInjectionFactory());
  }

  @Override
  public void inject(FoodTrackerActivity activity) {
    activity.setFactory(getViewModelInjectionFactory());
  }

  /**
   * AdditionsActivity gets the repositories themselves rather than a factory; these are the same
   * menu and cart instances the view model factories in the map receive from this component.
   */
  @Override
  public void inject(AdditionsActivity activity) {
    // This get() may be the first request and so create the menu repository, which also creates
    // the shared RequestHelper if nothing has used it yet.
    activity.menuRepository = menuRepositoryProvider.get();
    activity.cartRepository = cartRepositoryProvider.get();
  }

  /**
   * Both appModule and bridgeComponent must be set before build.
   */
  public static final class Builder {
    private AppModule appModule;

    private BridgeComponent bridgeComponent;

    private Builder() {
    }

    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    /**
     * Passing null throws at once, so a missing bridge shows up at the call that supplied it
     * rather than at build.
     */
    public Builder bridgeComponent(BridgeComponent bridgeComponent) {
      this.bridgeComponent = Preconditions.checkNotNull(bridgeComponent);
      return this;
    }

    /**
     * appModule is checked first, so when both are missing the IllegalStateException names
     * AppModule.
     */
    public OrderFlowComponent build() {
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      Preconditions.checkBuilderRequirement(bridgeComponent, BridgeComponent.class);
      return new DaggerOrderFlowComponent(appModule, bridgeComponent);
    }
  }
}
