/*
 * Supplies PersonalInformationViewModel objects through Dagger's Factory interface, using the same
 * four dependency types in the same order as the contact form factory. Building the factory stores
 * the providers only; get() resolves all four and returns a new view model.
 */
package com.telvinor.android.core.personalinformation;

import com.telvinor.android.core.CoroutineContextProvider;
import com.telvinor.android.repositories.config.ConfigRepository;
import com.telvinor.android.repositories.language.LanguageRepository;
import com.telvinor.android.repositories.personalinformation.datasources.PersonalInformationDataSource;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PersonalInformationViewModel_Factory implements Factory<PersonalInformationViewModel> {
  private final Provider<ConfigRepository> configRepositoryProvider;

  /**
   * Typed by the data source interface, so get() receives whatever implementation the binding
   * supplies.
   */
  private final Provider<PersonalInformationDataSource> dataSourceProvider;

  private final Provider<LanguageRepository> languageRepositoryProvider;

  private final Provider<CoroutineContextProvider> dispatchersProvider;

  public PersonalInformationViewModel_Factory(Provider<ConfigRepository> configRepositoryProvider,
      Provider<PersonalInformationDataSource> dataSourceProvider,
      Provider<LanguageRepository> languageRepositoryProvider,
      Provider<CoroutineContextProvider> dispatchersProvider) {
    // Plain assignments; no provider runs until get().
    this.configRepositoryProvider = configRepositoryProvider;
    this.dataSourceProvider = dataSourceProvider;
    this.languageRepositoryProvider = languageRepositoryProvider;
    this.dispatchersProvider = dispatchersProvider;
  }

  @Override
  public PersonalInformationViewModel get() {
    // Every call creates a separate view model, with providers read in constructor argument order.
    return new PersonalInformationViewModel(configRepositoryProvider.get(), dataSourceProvider.get(), languageRepositoryProvider.get(), dispatchersProvider.get());
  }

  public static PersonalInformationViewModel_Factory create(
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<PersonalInformationDataSource> dataSourceProvider,
      Provider<LanguageRepository> languageRepositoryProvider,
      Provider<CoroutineContextProvider> dispatchersProvider) {
    // Static equivalent of the constructor with matching parameter order.
    return new PersonalInformationViewModel_Factory(configRepositoryProvider, dataSourceProvider, languageRepositoryProvider, dispatchersProvider);
  }
}
