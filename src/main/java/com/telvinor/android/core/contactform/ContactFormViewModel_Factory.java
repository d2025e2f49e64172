/*
 * Supplies ContactFormViewModel objects through Dagger's Factory interface. The constructor, or
 * the equivalent static create(), only stores four providers, and each get() pulls one value from
 * each provider and hands them to a new view model.
 */
package com.telvinor.android.core.contactform;

import com.telvinor.android.core.CoroutineContextProvider;
import com.telvinor.android.repositories.config.ConfigRepository;
import com.telvinor.android.repositories.language.LanguageRepository;
import com.telvinor.android.repositories.personalinformation.datasources.PersonalInformationDataSource;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ContactFormViewModel_Factory implements Factory<ContactFormViewModel> {
  /**
   * Holding providers instead of resolved values defers every lookup until get(), so the binding
   * behind each provider decides whether calls share an object.
   */
  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<PersonalInformationDataSource> dataSourceProvider;

  private final Provider<LanguageRepository> languageRepositoryProvider;

  private final Provider<CoroutineContextProvider> dispatchersProvider;

  public ContactFormViewModel_Factory(Provider<ConfigRepository> configRepositoryProvider,
      Provider<PersonalInformationDataSource> dataSourceProvider,
      Provider<LanguageRepository> languageRepositoryProvider,
      Provider<CoroutineContextProvider> dispatchersProvider) {
    // Fields are assigned without null checks, so a null provider fails only later, when get()
    // calls it.
    this.configRepositoryProvider = configRepositoryProvider;
    this.dataSourceProvider = dataSourceProvider;
    this.languageRepositoryProvider = languageRepositoryProvider;
    this.dispatchersProvider = dispatchersProvider;
  }

  @Override
  public ContactFormViewModel get() {
    // Each call builds a distinct view model, and the four values are fetched left to right in
    // constructor argument order.
    return new ContactFormViewModel(configRepositoryProvider.get(), dataSourceProvider.get(), languageRepositoryProvider.get(), dispatchersProvider.get());
  }

  public static ContactFormViewModel_Factory create(
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<PersonalInformationDataSource> dataSourceProvider,
      Provider<LanguageRepository> languageRepositoryProvider,
      Provider<CoroutineContextProvider> dispatchersProvider) {
    return new ContactFormViewModel_Factory(configRepositoryProvider, dataSourceProvider, languageRepositoryProvider, dispatchersProvider);
  }
}
