/*
 * Creates SidebarViewModel objects wired with five dependencies: configuration, feature URL,
 * language and loyalty points repositories, plus a coroutine context provider. The providers are
 * captured once when the factory is made and queried on every get. Each get constructs a fresh
 * view model from whatever each provider returns at that moment. The static create method is
 * another way in and forwards its arguments to the constructor unchanged.
 */
package com.telvinor.android.core.sidebar;

import com.telvinor.android.core.CoroutineContextProvider;
import com.telvinor.android.repositories.config.ConfigRepository;
import com.telvinor.android.repositories.featureurls.FeatureUrlsRepository;
import com.telvinor.android.repositories.language.LanguageRepository;
import com.telvinor.android.repositories.loyaltypoints.LoyaltyPointsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SidebarViewModel_Factory implements Factory<SidebarViewModel> {
  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<FeatureUrlsRepository> featureUrlsRepositoryProvider;

  private final Provider<LanguageRepository> languageRepositoryProvider;

  private final Provider<LoyaltyPointsRepository> loyaltyPointsRepositoryProvider;

  /**
   * Supplies the coroutine context provider, which goes last in the view model's argument list.
   */
  private final Provider<CoroutineContextProvider> dispatchersProvider;

  public SidebarViewModel_Factory(Provider<ConfigRepository> configRepositoryProvider,
      Provider<FeatureUrlsRepository> featureUrlsRepositoryProvider,
      Provider<LanguageRepository> languageRepositoryProvider,
      Provider<LoyaltyPointsRepository> loyaltyPointsRepositoryProvider,
      Provider<CoroutineContextProvider> dispatchersProvider) {
    this.configRepositoryProvider = configRepositoryProvider;
    this.featureUrlsRepositoryProvider = featureUrlsRepositoryProvider;
    this.languageRepositoryProvider = languageRepositoryProvider;
    this.loyaltyPointsRepositoryProvider = loyaltyPointsRepositoryProvider;
    this.dispatchersProvider = dispatchersProvider;
  }

  @Override
  public SidebarViewModel get() {
    // Arguments are passed by position in the order config, feature URLs, language, loyalty
    // points, dispatchers. Any exception a provider throws propagates out of get, and no view
    // model is built.
    return new SidebarViewModel(configRepositoryProvider.get(), featureUrlsRepositoryProvider.get(), languageRepositoryProvider.get(), loyaltyPointsRepositoryProvider.get(), dispatchersProvider.get());
  }

  public static SidebarViewModel_Factory create(
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<FeatureUrlsRepository> featureUrlsRepositoryProvider,
      Provider<LanguageRepository> languageRepositoryProvider,
      Provider<LoyaltyPointsRepository> loyaltyPointsRepositoryProvider,
      Provider<CoroutineContextProvider> dispatchersProvider) {
    return new SidebarViewModel_Factory(configRepositoryProvider, featureUrlsRepositoryProvider, languageRepositoryProvider, loyaltyPointsRepositoryProvider, dispatchersProvider);
  }
}
